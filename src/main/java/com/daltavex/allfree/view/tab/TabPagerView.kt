/*
 * Combines a TabLayout bound to a ViewPager with a ShapeIndicatorView inside one inflated
 * FrameLayout, and styles each tab's text by selection state. A caller first uses one of the
 * setTabs overloads. Each one attaches the TabLayout to the pager, gives each tab a custom view
 * holding R.id.tv_tab, and registers one shared selection listener. create() then links the
 * indicator to both the tab layout and the pager. Colors, the size switch and the bold flag live
 * in fields that the listener, getTabView and setTabSelected read each time they run, so changing
 * them affects later restyling rather than tabs already drawn, except changeTabTextColors, which
 * also recolors existing tabs.
 */
package com.daltavex.allfree.view.tab

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.daltavex.allfree.R
import com.socks.library.KLog

class TabPagerView : FrameLayout {
    private var tabs : Array<String>? = null
    private var viewPager: ViewPager? = null

    /**
     * Text color for unselected tabs, while colorHl is used for the selected one; the listener
     * reads both at event time, not at registration.
     */
    private var colorNo = 0
    private var colorHl = 0

    internal var indicator: ShapeIndicatorView? = null
    var tabLayout: CustomTabLayout? = null

    /**
     * Size switching applies only while this is true and the matching size is above zero; sizes
     * are in sp.
     */
    private var selectChangeSize = false
    private var selectHlSize = 0
    private var selectNoSize = 0
    /**
     * The JvmName keeps the generated setter from clashing on the JVM with the explicit
     * setSelectIsbold(Boolean).
     */
    @set:JvmName("selectIsboldAssign")
    var selectIsbold = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        // Passing this as root attaches the layout's children straight to this FrameLayout, so
        // indicator and tab_layout are found in the inflated tree.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_tab_pager, this)
        indicator = view.findViewById(R.id.indicator)
        tabLayout = view.findViewById(R.id.tab_layout)
        // Defaults are a 1dp bottom padding, white shape, height and radius from dimen_6 and
        // spacing from dimen_20; the setters below override them afterwards.
        indicator!!.setPaddingBottom(dp2Px(1.0f))
        indicator!!.setShapeColor(resources.getColor(R.color.colorWhite))
        indicator!!.setShapeHeight(resources.getDimension(R.dimen.dimen_6).toInt())
        indicator!!.setShapeSpace(resources.getDimension(R.dimen.dimen_20).toInt())
        indicator!!.setShapeRadius(resources.getDimension(R.dimen.dimen_6).toInt())
    }

    fun setIndicatorShapeColor(color: Int) {
        if (indicator != null) {
            indicator!!.setShapeColor(color)
        }
    }

    fun setIndicatorShapeHeight(hight: Int) {
        if (indicator != null) {
            indicator!!.setShapeHeight(hight)
        }
    }

    fun setIndicatorShapeRadius(radius: Int) {
        if (indicator != null) {
            indicator!!.setShapeRadius(radius)
        }
    }

    /**
     * Unlike setIndicatorShapeColor, this also invalidates, so the indicator redraws in the new
     * color at once.
     */
    fun setShapeColor(@ColorInt mShapeColor: Int) {
        if (indicator != null) {
            indicator!!.setShapeColor(mShapeColor)
            indicator!!.invalidate()
        }
    }

    fun invalidateShapeColor() {
        if (indicator != null) {
            indicator!!.invalidate()
        }
    }

    fun setPaddingBottom(paddingBottom: Int) {
        if (indicator != null) {
            indicator!!.setPaddingBottom(paddingBottom)
        }
    }

    fun setIndicatorGone() {
        if (indicator != null) {
            indicator!!.visibility = View.GONE
        }
    }

    /**
     * This setter and the others below that use !! throw a NullPointerException if the layout
     * provided no indicator, unlike the null-checked setters above.
     */
    fun setShapeHeight(@Px mShapeHeight: Int) {
        indicator!!.setShapeHeight(mShapeHeight)
    }


    fun setTabMode(mode: Int) {
        tabLayout!!.tabMode = mode
    }

    fun setTabGravity(gravity: Int) {
        tabLayout!!.tabGravity = gravity
    }

    // Property form of setTabMode/setTabGravity, as some callers write it.
    var tabMode: Int
        /**
         * JvmName on both accessors avoids JVM signature clashes with the explicit setTabMode and
         * setTabGravity functions.
         */
        @JvmName("tabModeValue") get() = tabLayout!!.tabMode
        @JvmName("tabModeAssign") set(mode) = setTabMode(mode)
    var tabGravity: Int
        @JvmName("tabGravityValue") get() = tabLayout!!.tabGravity
        @JvmName("tabGravityAssign") set(gravity) = setTabGravity(gravity)

    fun setTabMinWidth(@Px px: Int) {
        // Forwards the setting name and pixel value to CustomTabLayout.disablePadding.
        tabLayout!!.disablePadding("requestedTabMinWidth", px)
    }

    fun setTabMaxWidth(@Px px: Int) {
        tabLayout!!.disablePadding("requestedTabMaxWidth", px)
    }

    fun setShapeSpace(@Px mShapeLength: Int) {
        indicator!!.setShapeSpace(mShapeLength)
    }

    fun setShapeRadius(mShapeRadius: Int) {
        indicator!!.setShapeRadius(mShapeRadius)
    }

    fun setTabPaddingLeftAndRight(left: Int, right: Int) {
        tabLayout!!.setTabPaddingLeftAndRight(left, right)
    }


    /**
     * Must run after a setTabs call, because viewPager is assigned only there; before that the !!
     * throws.
     */
    fun create() {
        indicator!!.setupWithTabLayout(tabLayout!!)
        indicator!!.setupWithViewPager(viewPager!!)

        indicator!!.initShapePaint()
    }

    fun resetShapePaint(position: Int) {
        indicator!!.tabLayoutScrollTo(position)
    }

    //region TAB
    fun setTabs(viewPager: ViewPager, tabs: Array<String>, colorNo: Int, colorHl: Int, textSize: Int) {
        this.viewPager = viewPager
        this.tabs = tabs
        this.colorNo = colorNo
        this.colorHl = colorHl
        // The pager's adapter decides how many tabs exist; each custom view set below shows its
        // label from the tabs array instead.
        tabLayout!!.setupWithViewPager(viewPager)
        for (i in 0 until tabLayout!!.tabCount) {
            val tab = tabLayout!!.getTabAt(i)
            // The tabs array needs at least tabCount entries, since getTabView indexes it by tab
            // position.
            tab?.customView = getTabView(i, textSize, 0)
        }
        // Built only once and shared by all setTabs overloads, so later calls reuse the first
        // listener, which still sees updated fields.
        if (onTabSelectedListener == null) {
            onTabSelectedListener = object : OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    val customView = tab.customView ?: return
                    val textView = customView.findViewById<TextView>(R.id.tv_tab)
                    textView.setTextColor(this@TabPagerView.colorHl)
                    if (selectChangeSize && selectHlSize > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectHlSize.toFloat())
                    if (selectIsbold) changeFont(textView , true) else changeFont(textView)
                }
                override fun onTabUnselected(tab: TabLayout.Tab) {
                    val customView = tab.customView ?: return
                    val textView = customView.findViewById<TextView>(R.id.tv_tab)
                    textView.setTextColor(this@TabPagerView.colorNo)
                    if (selectChangeSize && selectNoSize > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectNoSize.toFloat())
                    if (selectIsbold) changeFont(textView , false) else changeFont(textView)
                }
                override fun onTabReselected(tab: TabLayout.Tab) {}
            }
        }
        // Removing before adding keeps exactly one registration when setTabs is called repeatedly.
        tabLayout!!.removeOnTabSelectedListener(onTabSelectedListener!!)
        tabLayout!!.addOnTabSelectedListener(onTabSelectedListener!!)
    }

    fun setTabs(viewPager: ViewPager, tabs: Array<String>, colorNo: Int, colorHl: Int, textSize: Int, textSizeNo: Int, isSelectChangeSize: Boolean) {
        this.viewPager = viewPager
        this.tabs = tabs
        this.colorNo = colorNo
        this.colorHl = colorHl
        // textSize becomes the selected size and textSizeNo the unselected one; if either is 0,
        // setSelectChangeSize returns early and earlier size settings stay.
        setSelectChangeSize(isSelectChangeSize, textSize, textSizeNo)
        tabLayout!!.setupWithViewPager(viewPager)
        for (i in 0 until tabLayout!!.tabCount) {
            val tab = tabLayout!!.getTabAt(i)
            if (tab != null) {
                // Tab 0 is styled as selected and built with the larger size, matching the default
                // selected page.
                if (i == 0)
                    tab.customView = getTabView(i, textSize, 0)
                else
                    tab.customView = getTabView(i, textSizeNo, 0)
            }
        }
        if (onTabSelectedListener == null) {
            onTabSelectedListener = object : OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    val customView = tab.customView ?: return
                    val textView = customView.findViewById<TextView>(R.id.tv_tab)
                    textView.setTextColor(this@TabPagerView.colorHl)
                    if (selectChangeSize && selectHlSize > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectHlSize.toFloat())
                    if (selectIsbold) changeFont(textView , true) else changeFont(textView)
                }
                override fun onTabUnselected(tab: TabLayout.Tab) {
                    val customView = tab.customView ?: return
                    val textView = customView.findViewById<TextView>(R.id.tv_tab)
                    textView.setTextColor(this@TabPagerView.colorNo)
                    if (selectChangeSize && selectNoSize > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectNoSize.toFloat())
                    if (selectIsbold) changeFont(textView , false) else changeFont(textView)
                }
                override fun onTabReselected(tab: TabLayout.Tab) {}
            }
        }
        tabLayout!!.removeOnTabSelectedListener(onTabSelectedListener!!)
        tabLayout!!.addOnTabSelectedListener(onTabSelectedListener!!)
    }

    /**
     * itemlayoutId 0 falls back to R.layout.item_tab; any other layout must contain R.id.tv_tab,
     * because getTabView and the listener look it up.
     */
    fun setTabs(viewPager: ViewPager, tabs: Array<String>, colorNo: Int, colorHl: Int, textSize: Int, itemlayoutId: Int) {
        this.viewPager = viewPager
        this.tabs = tabs
        this.colorNo = colorNo
        this.colorHl = colorHl
        tabLayout!!.setupWithViewPager(viewPager)
        for (i in 0 until tabLayout!!.tabCount) {
            val tab = tabLayout!!.getTabAt(i)
            tab?.customView = getTabView(i, textSize, itemlayoutId)
        }
        if (onTabSelectedListener == null) {
            onTabSelectedListener = object : OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    val customView = tab.customView ?: return
                    val textView = customView.findViewById<TextView>(R.id.tv_tab)
                    textView.setTextColor(this@TabPagerView.colorHl)
                    if (selectChangeSize && selectHlSize > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectHlSize.toFloat())
                    if (selectIsbold) changeFont(textView , true) else changeFont(textView)
                }
                override fun onTabUnselected(tab: TabLayout.Tab) {
                    val customView = tab.customView ?: return
                    val textView = customView.findViewById<TextView>(R.id.tv_tab)
                    textView.setTextColor(this@TabPagerView.colorNo)
                    if (selectChangeSize && selectNoSize > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectNoSize.toFloat())
                    if (selectIsbold) changeFont(textView , false) else changeFont(textView)
                }
                override fun onTabReselected(tab: TabLayout.Tab) {}
            }
        }
        tabLayout!!.removeOnTabSelectedListener(onTabSelectedListener!!)
        tabLayout!!.addOnTabSelectedListener(onTabSelectedListener!!)
    }

    /**
     * Only applies selected styling to one tab; it neither changes the selection nor resets the
     * previously styled tab. A missing tab or tv_tab throws inside the try and is only logged.
     */
    fun setTabSelected(position: Int) {
        try {
            val tab = tabLayout!!.getTabAt(position)!!
            val customView = tab.customView ?: return
            val textView = customView.findViewById<TextView>(R.id.tv_tab)
            textView.setTextColor(this@TabPagerView.colorHl)
            if (selectChangeSize && selectHlSize > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectHlSize.toFloat())
            if (selectIsbold) changeFont(textView , true) else changeFont(textView)
        } catch (e: Exception) {
            KLog.e(e)
        }
    }

    private var onTabSelectedListener: OnTabSelectedListener? = null
    /**
     * Builds one tab view. For example, with textSize 14, selectChangeSize true, selectHlSize 16
     * and selectNoSize 12, tab 0 is set to 14 then 16sp in colorHl, and other tabs to 14 then 12sp
     * in colorNo.
     */
    private fun getTabView(position: Int, textSize: Int, layoutId: Int): View {
        // Inflating with a null root leaves the view unattached, so TabLayout can host it as the
        // custom view.
        val v = LayoutInflater.from(context).inflate(if (layoutId == 0) R.layout.item_tab else layoutId, null)
        val tv = v.findViewById<View>(R.id.tv_tab) as TextView
        if (textSize > 0) tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
        tv.text = tabs!![position]
        if (position == 0) {
            if (selectChangeSize && selectHlSize > 0) tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectHlSize.toFloat())
            tv.setTextColor(colorHl)
            if (selectIsbold) changeFont(tv , true) else changeFont(tv)
        } else {
            if (selectChangeSize && selectNoSize > 0) tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectNoSize.toFloat())
            tv.setTextColor(colorNo)
            if (selectIsbold) changeFont(tv , false) else changeFont(tv)
        }
        // The tag records the tab's position for code that reads the view later.
        v.tag = position
        return v
    }

    fun setSelectIsbold(isBold: Boolean) {
        this.selectIsbold = isBold
    }

    /**
     * Stores the new colors for later selections and recolors each existing custom tab at once by
     * its current isSelected state; tabs without a custom view are skipped.
     */
    fun changeTabTextColors(colorNosrc: Int, colorHlsrc: Int) {
        colorNo = colorNosrc
        colorHl = colorHlsrc
        val tabLayout = tabLayout ?: return
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            if (tab == null || tab.customView == null) continue
            val customView = tab.customView!!
            val tv = customView.findViewById<View>(R.id.tv_tab) as TextView
            val selected = tab.isSelected
            tv?.setTextColor(if (selected) colorHl else colorNo)
        }
    }

    fun setSelectChangeSize(isChangeSize: Boolean, selectHlSize: Int, selectNoSize: Int) {
        // A zero size for either state leaves all three settings unchanged, including the flag.
        if (selectHlSize == 0 || selectNoSize == 0) return
        this.selectChangeSize = isChangeSize
        this.selectHlSize = selectHlSize
        this.selectNoSize = selectNoSize
    }

    /**
     * Returns null rather than throwing when tabLayout is null or the index has no tab or custom
     * view.
     */
    fun getTabView(index: Int): View? {
        return try {
            tabLayout!!.getTabAt(index)?.customView
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Rounds to the nearest pixel: 1dp at density 2.75 gives 2.75 + 0.5 = 3.25, truncated to 3.
     */
    fun dp2Px(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    // 是否用粗体字
    fun changeFont(tv: TextView, isBold: Boolean = false) {
        tv.typeface = Typeface.create(Typeface.DEFAULT, if (isBold) Typeface.BOLD else Typeface.NORMAL)
    }
}
