/*
 * Combines a TabLayout with a ViewPager, with a ShapeIndicatorNewView drawn under the tabs. All
 * three are inflated from one layout into this frame. init gives the indicator its default color
 * and sizes, and the shape setters can change them afterward. setTabs (or setDirectTabs) binds the
 * pager, gives each tab a text view colored by selection, and keeps those colors in step through a
 * selection listener. create() then hands the tab layout and pager to the indicator, so it must
 * come after setTabs, which is what sets viewPager.
 */
package com.daltavex.allfree.view.tab

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.getRColor

class TabPagerNewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null
                                                , defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Both are found in init, and every later !! on them assumes the inflated layout contains
     * these ids.
     */
    private var indicator: ShapeIndicatorNewView? = null
    private var tabLayout: TabLayout? = null
    /**
     * Stays null until setTabs runs, and create() dereferences it with !!.
     */
    private var viewPager: ViewPager? = null
    private var colorNo: Int = 0
    private var colorHl: Int = 0
    /**
     * getTabView reads these titles by tab position, so there must be at least as many entries as
     * the pager has pages.
     */
    private var tabs: Array<String>? = null
    /**
     * Kept so that a repeated setTabs can remove the earlier listener before adding its own.
     */
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null

    init {
        init()
    }

    private fun init() {
        // Passing this as the parent attaches the layout's views directly into this frame.
        val mRoot = LayoutInflater.from(context).inflate(R.layout.view_tab_new_pager, this)
        this.indicator = mRoot.findViewById(R.id.indicator) as ShapeIndicatorNewView?
        this.tabLayout = mRoot.findViewById(R.id.tab_layout) as TabLayout?

        val color = getRColor(resources, R.color.colorPrimary)
        indicator!!.setShapeColor(color)
        // Dimension resources come back in pixels as floats, and toInt drops the fraction.
        indicator!!.setShapeHeight(resources.getDimension(R.dimen.dimen_3).toInt())
        indicator!!.setShapeLength(resources.getDimension(R.dimen.dimen_260).toInt())
        indicator!!.setShapeRadius(resources.getDimension(R.dimen.dimen_0).toInt())
    }

    fun setShapeColor(mShapeColor: Int) {
        indicator!!.setShapeColor(mShapeColor)
    }

    fun setShapeHeight(mShapeHeight: Int) {
        indicator!!.setShapeHeight(mShapeHeight)
    }

    fun setShapeLength(mShapeLength: Int) {
        indicator!!.setShapeLength(mShapeLength)
    }

    fun setShapeRadius(mShapeRadius: Int) {
        indicator!!.setShapeRadius(mShapeRadius)
    }

    /**
     * Wires the indicator to the tab layout, then to the pager, then builds its paint; it throws
     * if setTabs has not run yet.
     */
    fun create() {
        indicator!!.setupWithTabLayout(tabLayout!!)
        indicator!!.setupWithViewPager(viewPager!!)
        indicator!!.initShapePaint()
    }


    /**
     * Same as setTabs with no tab images.
     */
    fun setDirectTabs(viewPager: ViewPager,
                      tabs: Array<String>, colorNo: Int, colorHl: Int) {
        setTabs(viewPager, tabs, colorNo, colorHl, null, null)
    }

    fun setTabs(viewPager: ViewPager, tabs: Array<String>,
                colorNo: Int, colorHl: Int,
                tabImgNo: IntArray?, tabImgHl: IntArray?) {
        this.viewPager = viewPager
        this.tabs = tabs
        this.colorNo = colorNo
        this.colorHl = colorHl
        // Rebuilds the tabs from the pager's adapter, so tabCount below is the adapter's page
        // count at this moment.
        this.tabLayout!!.setupWithViewPager(viewPager)
        val tabCount = tabLayout!!.tabCount
        for (i in 0 until tabCount) {
            // Replaces each tab's default view with the text view from getTabView, which reads the
            // fields assigned just above.
            tabLayout!!.getTabAt(i)?.customView = getTabView(i)
        }
        // The listener reads this call's parameters, not the fields, and replaces the one
        // registered by an earlier call.
        tabSelectedListener?.let { tabLayout!!.removeOnTabSelectedListener(it) }
        val listener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val view = tab.customView ?: return
                (view.findViewById(R.id.tv_tab_text) as TextView).setTextColor(colorHl)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val view = tab.customView ?: return
                (view.findViewById(R.id.tv_tab_text) as TextView).setTextColor(colorNo)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        }
        tabSelectedListener = listener
        tabLayout!!.addOnTabSelectedListener(listener)
    }

    private fun getTabView(position: Int): View {
        // With no parent given, the item layout's root layout params are not applied.
        val view = LayoutInflater.from(this.context).inflate(R.layout.item_tab_view, null)
                as View

        val mTextView = view.findViewById(R.id.tv_tab_text) as TextView
        mTextView.text = this.tabs!![position]
        // Only the first tab starts highlighted, whatever page the pager shows. With three titles,
        // tab 0 gets colorHl and tabs 1 and 2 get colorNo.
        if (position == 0) {
            mTextView.setTextColor(this.colorHl)
        } else {
            mTextView.setTextColor(this.colorNo)
        }
        view.tag = position
        return view
    }

    /**
     * Returns the custom view set in setTabs. It returns null when the position has no tab, when
     * the tab has no custom view yet, or when any lookup throws.
     */
    fun getTabLayoutChildView(position: Int): View? {
        var child: View? = null
        try {
            val tab = tabLayout!!.getTabAt(position)
            child = tab!!.customView
        } catch (e: Exception) {
        }

        return child
    }
}
