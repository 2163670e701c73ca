/*
 * Wraps a ViewPager so that an enclosing scrolling parent does not take its horizontal swipes, and
 * hands a swipe back only when the pager cannot scroll further that way. dispatchTouchEvent
 * records the start point on ACTION_DOWN and compares each move with the previous point. It then
 * calls requestDisallowInterceptTouchEvent before passing the event on. An optional second pager,
 * set through setViewpager1, also decides whether a rightward swipe on the first page is released.
 */
package com.daltavex.allfree.view.other

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

import androidx.viewpager.widget.ViewPager

class ViewPagerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context,attrs,defStyleAttr) {


    private var startX = 0f
    private var startY = 0f

    /**
     * Taken lazily from the first child on the first touch. That child must be a ViewPager with an
     * adapter, or the cast and the !! calls throw.
     */
    private var viewpager: ViewPager? = null
    private var viewpager1: ViewPager? = null

    fun setViewpager1(viewpager1: ViewPager) {
        this.viewpager1 = viewpager1
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (viewpager == null) {
            viewpager = getChildAt(0) as ViewPager
        }
        when (event.action) {

            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                startY = event.y
                // Blocks interception at the start of every gesture; later moves may release it.
                parent.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {

                // Move handling runs only when the down point had positive coordinates.
                if (startX > 0 && startY > 0) {

                    val endY = event.y
                    val endX = event.x
                    val distanceX = endX - startX
                    val distanceY = endY - startY
                    // The start point resets on each move, so distances are per-event deltas. For
                    // example, x moving from 200 to 170 and y from 100 to 110 gives -30 and 10, so
                    // the move counts as horizontal.
                    startX = endX
                    startY = endY
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        if (distanceX < 0) {//向左滑动
                            // With 3 pages at index 2, a leftward drag lets the parent intercept,
                            // because this pager has no next page.
                            if (viewpager!!.currentItem == viewpager!!.adapter!!.count - 1) {
                                parent.requestDisallowInterceptTouchEvent(false)
                            }
                        } else if (distanceX > 0) {//向右滑动
                            if (viewpager!!.currentItem == 0) {

                                viewpager1?.apply {


                                    // If the second pager is on its first page, the parent may
                                    // take the swipe; otherwise interception stays blocked.
                                    // Without a second pager, the parent may intercept.
                                    if (this.currentItem == 0) {
                                        this@ViewPagerLayout.parent.requestDisallowInterceptTouchEvent(false)
                                    } else {
                                        this@ViewPagerLayout.parent.requestDisallowInterceptTouchEvent(true)
                                    }

                                } ?: parent.requestDisallowInterceptTouchEvent(false)

                            }

                        }


                    } else {
                        // 上下滑动
                        parent.requestDisallowInterceptTouchEvent(true)
                    }
                }

            }
            MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(true)
            }


        }


        var result = false
        // Any exception from the normal dispatch is printed, and the event is reported as
        // unhandled.
        try {
            result = super.dispatchTouchEvent(event)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            result = false
        }

        return result;

    }
}
