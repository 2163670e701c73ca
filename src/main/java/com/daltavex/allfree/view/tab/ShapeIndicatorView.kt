/*
 * Draws a filled rounded-rectangle indicator under a TabLayout's tabs in place of the TabLayout's
 * own indicator, and slides it between tabs as a ViewPager scrolls. setupWithTabLayout hides the
 * built-in indicator and copies the TabLayout's horizontal scroll and elevation onto this view.
 * setupWithViewPager subscribes to page events. Scroll and selection callbacks call getRect, which
 * stores the indicator bounds in the shared rectF field; invalidate then lets onDraw paint that
 * rectangle. setupWithTabLayout must run before page events arrive, because onPageSelected
 * dereferences mTabLayout with !!.
 */
package com.daltavex.allfree.view.tab

import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

class ShapeIndicatorView : View, TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(context, attrs, defStyleAttr, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context,
        attrs,
        defStyleAttr,
        defStyleRes) {
        initViews(context, attrs, defStyleAttr, defStyleRes)
    }


    //-----------tablayout--------------
    private var mTabLayout: TabLayout? = null
    private var mViewPager: ViewPager? = null
    //---------------------------------
    //--------------Shape-------------------
    private var mShapeSpace = 20
    /**
     * -0x1 is the ARGB int 0xFFFFFFFF, opaque white.
     */
    private var mShapeColor = -0x1
    private var mShapeHeight = 10
    private var mShapeRadius = 3
    private var mShapePaint: Paint? = null
    /**
     * Trimmed from the right edge of tab 1 only; getRect applies it when the indicator sits on or
     * moves into or out of that tab.
     */
    private var mFirstShapeSpace = 0 // first shape space
    //  padding bottom
    private var paddingBottom = 0
    private fun initViews(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        mShapePaint = Paint()
        initShapePaint()
    }

    fun setShapeColor(shapeColor: Int) {
        mShapeColor = shapeColor
    }

    fun setShapeHeight(shapeHeight: Int) {
        mShapeHeight = shapeHeight
    }

    fun setShapeSpace(shapeSpace: Int) {
        mShapeSpace = shapeSpace
    }

    fun setShapeRadius(shapeRadius: Int) {
        mShapeRadius = shapeRadius
    }

    fun initShapePaint() {
        mShapePaint!!.isAntiAlias = true
        mShapePaint!!.isDither = true
        mShapePaint!!.color = mShapeColor
        mShapePaint!!.style = Paint.Style.FILL
        mShapePaint!!.pathEffect = CornerPathEffect(mShapeRadius.toFloat()) //设置线段连接处的效果以及锐利度
        mShapePaint!!.strokeCap = Paint.Cap.ROUND
        // Repaints with the new settings. drawPath also re-applies the colour on every draw, so
        // setShapeColor alone takes effect on the next redraw.
        invalidate()
    }

    fun setFirstShapeSpace(shapeSpace: Int) {
        mFirstShapeSpace = shapeSpace
    }


    fun setupWithTabLayout(tableLayout: TabLayout) {
        mTabLayout = tableLayout
        // Colour 0 is fully transparent, which hides the TabLayout's built-in indicator.
        mTabLayout?.setSelectedTabIndicatorColor(0)
        mTabLayout?.setOnTabSelectedListener(this)
        // The listener is created once and reused. It is removed before being added, so calling
        // setup again never registers it twice. It keeps this view's scrollX equal to the
        // TabLayout's, so bounds taken from tab coordinates stay over the scrolled tabs.
        if (onScrollChangedListener == null) {
            onScrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
                if (mTabLayout!!.scrollX.toFloat() != scrollX.toFloat()) {
                    scrollTo(mTabLayout!!.scrollX, mTabLayout!!.scrollY)
                }
            }
        }
        tableLayout.viewTreeObserver.removeOnScrollChangedListener(onScrollChangedListener)
        tableLayout.viewTreeObserver.addOnScrollChangedListener(onScrollChangedListener)
        // Copies the TabLayout's elevation so both views sit at the same depth.
        ViewCompat.setElevation(this, ViewCompat.getElevation(mTabLayout!!))
        val tabCount = tableLayout.tabCount
        // Clears the background resource of each tab view.
        for (i in 0 until tabCount) {
            val tableView = getTabViewByPosition(i)
            tableView?.setBackgroundResource(0)
        }
    }

    fun setupWithViewPager(viewPager: ViewPager) {
        mViewPager = viewPager
        // Removing before adding prevents duplicate callbacks when called repeatedly.
        viewPager.removeOnPageChangeListener(this)
        viewPager.addOnPageChangeListener(this)
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawPath(canvas)
    }

    private fun drawPath(canvas: Canvas) {
        // Nothing is drawn until getRect has produced bounds at least once.
        if (null != rectF) {
            mShapePaint!!.style = Paint.Style.FILL
            mShapePaint!!.color = mShapeColor
            mShapePaint!!.isAntiAlias = true
            canvas.drawRoundRect(rectF!!,
                mShapeRadius.toFloat(),
                mShapeRadius.toFloat(),
                mShapePaint!!)
        }
    }

    private var rectF: RectF? = null

    /**
     * Blends the edges of tab index and index+1 by offset, insets both edges by mShapeSpace, and
     * writes the result into the shared rectF. For example, with the current tab at 0..100, the
     * next at 100..220, offset 0.5 and space 20: x = 50+20 = 70 and y = 160-20 = 140. Returns null
     * when the tab view is missing.
     */
    private fun getRect(index: Int, offset: Float): RectF? {
        var bottom = 0
        var x = 0
        var y = 0
        val curRect = RectF()
        val curTabView = getTabViewByPosition(index)
        if (null != curTabView) {
            if (offset > 0 && index < mTabLayout!!.tabCount - 1) {
                // 子 tab左右两侧间距
                if (index > 1 || mFirstShapeSpace == 0) {
                    val nextTabView = getTabViewByPosition(index + 1)
                    if (null != nextTabView) {
                        x = (nextTabView.left * offset + curTabView.left * (1f - offset)).toInt()
                        y = (nextTabView.right * offset + curTabView.right * (1f - offset)).toInt()
                    }
                    x += mShapeSpace
                    y -= mShapeSpace
                    val top = curTabView.top + paddingTop
                    bottom = curTabView.bottom - getPaddingBottom()
                    curRect[x.toFloat(), top.toFloat(), y.toFloat()] = bottom.toFloat()
                } else { // 首项左右两侧间距不同
                    val nextTabView = getTabViewByPosition(index + 1)
                    if (null != nextTabView) {
                        var nextRight = nextTabView.right
                        var curRight = curTabView.right
                        // Moving from 0 to 1 trims the target's right edge, and moving from 1 to 2
                        // trims the current one. Either way it is tab 1's edge.
                        if (index == 0) {
                            nextRight -= mFirstShapeSpace
                        } else {
                            curRight -= mFirstShapeSpace
                        }
                        x = (nextTabView.left * offset + curTabView.left * (1f - offset)).toInt()
                        y = (nextRight * offset + curRight * (1f - offset)).toInt()
                    }
                    x += mShapeSpace
                    y -= mShapeSpace
                    val top = curTabView.top + paddingTop
                    bottom = curTabView.bottom - getPaddingBottom()
                    curRect[x.toFloat(), top.toFloat(), y.toFloat()] = bottom.toFloat()
                }
            } else {
                x = curTabView.left
                y = curTabView.right - (if (index == 1) mFirstShapeSpace else 0)
                x += mShapeSpace
                y -= mShapeSpace
                val top = curTabView.top + paddingTop
                bottom = curTabView.bottom - getPaddingBottom()
                curRect[x.toFloat(), top.toFloat(), y.toFloat()] = bottom.toFloat()
                // A tab that is not yet laid out gives left = right = 0, so x = 20 and y = -20,
                // which is empty. The previous bounds are then kept.
                if (curRect.isEmpty) return rectF
            }
            if (null == rectF) rectF = RectF()
            // The right edge loses a further 2.5dp, and the top is derived from bottom minus
            // mShapeHeight, so curRect's top is not used.
            rectF!!.right = (y - dp2Px(2.5f)).toFloat()
            rectF!!.left = x.toFloat()
            rectF!!.bottom = bottom.toFloat()
            rectF!!.top = (bottom - mShapeHeight).toFloat()
            return rectF
        }
        return null
    }

    private fun getTabViewByPosition(position: Int): View? {
        if ((null != mTabLayout) && (mTabLayout!!.tabCount > 0)) {
            // Treats the TabLayout's first child as the strip that holds the tab views. An
            // out-of-range position gives null from getChildAt.
            return (mTabLayout!!.getChildAt(0) as ViewGroup).getChildAt(position)
        }
        return null
    }

    fun tabLayoutScrollTo() {
        // Needs setupWithViewPager to have been called first.
        getRect(mViewPager!!.currentItem, 0f)
        invalidate()
    }

    fun tabLayoutScrollTo(position: Int) {
        getRect(position, 0f)
        invalidate()
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        if (mViewPager != null) {
            // With a pager attached, selecting a tab only changes the page, and the indicator then
            // moves through onPageScrolled.
            if (tab.position != mViewPager!!.currentItem) mViewPager!!.currentItem = tab.position
        } else {
            getRect(tab.position, 0f)
            invalidate()
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}
    override fun onTabReselected(tab: TabLayout.Tab) {}
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        getRect(position, positionOffset)
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        // The check avoids re-selecting the current tab, which would trigger onTabSelected again.
        if (mTabLayout!!.selectedTabPosition != position) {
            val tab = mTabLayout!!.getTabAt(position)
            tab?.select()
        }
    }

    fun setPaddingBottom(paddingBottom: Int) {
        this.paddingBottom = paddingBottom
    }

    override fun getPaddingBottom(): Int {
        return if (paddingBottom != 0) {
            paddingBottom
        } else super.getPaddingBottom()
    }

    override fun onPageScrollStateChanged(state: Int) {}

    private fun dp2Px(dpValue: Float): Int {
        val scale: Float = resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel. For example, 2.5dp at density 3 gives 7.5 + 0.5,
        // which becomes 8.
        return (dpValue * scale + 0.5f).toInt()
    }


    //-------------滚动同步------------------------
    private var onScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null
}
