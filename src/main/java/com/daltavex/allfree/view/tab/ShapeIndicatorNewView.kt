/*
 * Draws a filled rounded bar under the tabs of a TabLayout in place of the layout's own indicator,
 * and moves it as a ViewPager pages or a tab is picked. setupWithTabLayout hides the built-in
 * indicator, registers this view as the tab listener and mirrors the tab strip's horizontal
 * scroll; setupWithViewPager adds the page listener. Page scrolls, and tab selections when there
 * is no pager, rebuild the shared rectF through getRect and then invalidate, so onDraw paints the
 * bar. Tab and page selection follow each other both ways, and equality checks stop them from
 * calling each other in a loop.
 */
package com.daltavex.allfree.view.tab

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

@Suppress("unused", "UNUSED_PARAMETER")
class ShapeIndicatorNewView : View, TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    private var mTabLayout: TabLayout? = null

    private var mViewPager: ViewPager? = null

    private var mShapePaint: Paint? = null

    private var mShapeColor = Color.RED

    private var mShapeHeight = 10

    private var mShapeLength = 30

    private var mShapeRadius = 3

    private var rectF: RectF? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(context, attrs, defStyleAttr, 0)
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initViews(context, attrs, defStyleAttr, defStyleRes)
    }



    /**
     * The attrs and style arguments are not read. The paint must be created here, because
     * initShapePaint and drawPath dereference it with !!.
     */
    private fun initViews(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        mShapePaint = Paint()
        initShapePaint()
    }

    /**
     * These setters only store the value and redraw nothing. Color and radius take effect at the
     * next draw; height and length take effect at the next getRect call.
     */
    fun setShapeColor(mShapeColor: Int) {
        this.mShapeColor = mShapeColor
    }

    fun setShapeHeight(mShapeHeight: Int) {
        this.mShapeHeight = mShapeHeight
    }

    fun setShapeLength(mShapeLength: Int) {
        this.mShapeLength = mShapeLength
    }

    fun setShapeRadius(mShapeRadius: Int) {
        this.mShapeRadius = mShapeRadius
    }

    fun initShapePaint() {
        mShapePaint!!.isAntiAlias = true
        mShapePaint!!.isDither = true
        mShapePaint!!.color = mShapeColor
        mShapePaint!!.style = Paint.Style.FILL
        // The CornerPathEffect captures the radius at call time, so a later setShapeRadius needs
        // another call here to update it.
        mShapePaint!!.pathEffect = CornerPathEffect(mShapeRadius.toFloat())
        mShapePaint!!.strokeCap = Paint.Cap.ROUND
        invalidate()
    }

    fun setupWithTabLayout(tableLayout: TabLayout) {
        mTabLayout = tableLayout
        // A transparent built-in indicator leaves only this view's bar visible.
        tableLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT)
        tableLayout.setOnTabSelectedListener(this)
        val observer = tableLayout.viewTreeObserver
        // Keep the indicator scrolled in step with the tab strip
        observer.addOnScrollChangedListener {
            // The scroll listener fires for any scroll in the view tree, so scrollTo runs only
            // when the strip's offset actually differs from this view's.
            if (mTabLayout!!.scrollX.toFloat() != this@ShapeIndicatorNewView.scrollX.toFloat()) {
                scrollTo(mTabLayout!!.scrollX, mTabLayout!!.scrollY)
            }
        }
        // Copying the TabLayout's elevation puts both views at the same height in the stacking
        // order.
        ViewCompat.setElevation(this, ViewCompat.getElevation(mTabLayout!!))
        val tabCount = tableLayout.tabCount
        for (i in 0 until tabCount) {
            val tabView = getTabViewByPosition(i)
            // Resource id 0 removes each tab's background.
            tabView?.setBackgroundResource(0)
        }
    }

    fun setupWithViewPager(viewPager: ViewPager) {
        mViewPager = viewPager
        mViewPager!!.addOnPageChangeListener(this)
    }


    protected override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawPath(canvas)
    }

    private fun drawPath(canvas: Canvas) {
        if (rectF != null) {
            mShapePaint!!.style = Paint.Style.FILL
            mShapePaint!!.color = mShapeColor
            mShapePaint!!.isAntiAlias = true
            // The same radius is used on both axes, giving evenly rounded corners.
            canvas.drawRoundRect(rectF!!, mShapeRadius.toFloat(), mShapeRadius.toFloat(), mShapePaint!!)
        }
    }

    /**
     * Stores the result in rectF as well as returning it; callers ignore the return value and rely
     * on the field.
     */
    private fun getRect(position: Int, positionOffset: Float): RectF? {
        val offset = RectF()
        val tabView = getTabViewByPosition(position)
        if (tabView == null) return null
        var left: Int
        var right: Int
        val top: Int
        val bottom: Int
        // This is the settled case: no paging offset, or the last tab, which has no next tab to
        // slide toward.
        if (positionOffset <= 0 || position >= mTabLayout!!.tabCount - 1
        ) {
            // Centres a bar of width mShapeLength. For a tab spanning 100..300 with length 30:
            // left = 100 + (200 - 30) / 2 = 185 and right = 300 - 85 = 215.
            left = tabView.left + (tabView.right - tabView.left - mShapeLength) / 2
            right = tabView.right - (tabView.right - tabView.left - mShapeLength) / 2
            top = tabView.top + paddingTop
            bottom = tabView.bottom - paddingBottom
            offset.set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
            // An empty rect, such as a tab not yet laid out with top and bottom both 0 and no
            // padding, leaves the previous bar unchanged.
            if (offset.isEmpty) {
                return rectF
            }
        } else {
            // Interpolate between the current tab and the next one while paging
            var currentItemOffset = 0
            // Without a next tab both offsets stay 0, so a length of 30 gives left -15 and right
            // 15.
            var nextItemOffset = 0
            val nextTabView = getTabViewByPosition(position + 1)
            if (nextTabView != null) {
                // For tabs at 100..300 and 300..500 with offset 0.5, this gives 200..400, so
                // itemOffset is 85 and the bar spans 285..315.
                currentItemOffset = (tabView.left * (1 - positionOffset) + nextTabView.left * positionOffset).toInt()
                nextItemOffset = (tabView.right * (1 - positionOffset) + nextTabView.right * positionOffset).toInt()
            }
            val itemOffset = (nextItemOffset - currentItemOffset - mShapeLength) / 2
            left = currentItemOffset + itemOffset
            right = nextItemOffset - itemOffset
            top = tabView.top + paddingTop
            bottom = tabView.bottom - paddingBottom
            offset.set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
        }
        if (rectF == null) {
            rectF = RectF()
        }
        rectF!!.right = right.toFloat()
        rectF!!.left = left.toFloat()
        rectF!!.bottom = bottom.toFloat()
        // The bar's top is measured up from the bottom, so it hugs the tab's lower edge; the top
        // computed earlier only feeds the empty check.
        rectF!!.top = (bottom - mShapeHeight.toFloat())
        return rectF
    }

    private fun getTabViewByPosition(position: Int): View? {
        if (mTabLayout != null && mTabLayout!!.tabCount > 0) {
            // The first child of the TabLayout is taken to be the strip that holds the tab views.
            // getChildAt returns null for a position out of range.
            val tabLayoutChild = mTabLayout!!.getChildAt(0) as ViewGroup
            if (tabLayoutChild != null) {
                return tabLayoutChild.getChildAt(position)
            }
        }
        return null
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        getRect(position, positionOffset)
        // The bar is recomputed and redrawn on every scroll frame.
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        // This check, together with the one in onTabSelected, stops page and tab selection from
        // re-triggering each other.
        if (mTabLayout!!.selectedTabPosition != position) {
            val tab = mTabLayout!!.getTabAt(position)
            tab?.select()
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}


    /**
     * When a pager is attached, only the page changes here, and the bar follows through
     * onPageScrolled. Without a pager, the bar jumps straight to the tab.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        if (mViewPager != null) {
            if (tab.position != mViewPager!!.currentItem) {
                mViewPager!!.currentItem = tab.position
            }
        } else {
            getRect(tab.position, 0f)
            invalidate()
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}
}
