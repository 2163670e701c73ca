/*
 * Makes Material TabLayout tabs narrower and removes their ripple by writing TabLayout's private
 * fields through reflection. Every constructor calls initPadding after super, so these values
 * replace the ones the superclass read from attributes.
 */
package com.daltavex.allfree.view.tab

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout
import com.daltavex.allfree.R
import java.lang.reflect.Field

/**
 * describe: 自定义TabLayout
 */
class CustomTabLayout : TabLayout {

    constructor(context: Context) : super(context) {
        initPadding()
    }

    private fun initPadding() {
        // The minimum width is 60dp converted to pixels. For example, at density 2.0 it becomes
        // 120 px.
        disablePadding("requestedTabMinWidth", dp2Px(60f))
        disablePadding("tabPaddingStart", 0)
        disablePadding("tabPaddingEnd", 0)
        setTabRippleColorResource(R.color.colorTransparent)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPadding()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initPadding()
    }

    /**
     * Only stores the new values in the private fields. Unlike disablePadding, it catches any
     * Exception and prints it.
     */
    fun setTabPaddingLeftAndRight(left: Int, right: Int) {
        try {
            val leftField = TabLayout::class.java.getDeclaredField("tabPaddingStart")
            val rightField = TabLayout::class.java.getDeclaredField("tabPaddingEnd")
            leftField.isAccessible = true
            rightField.isAccessible = true
            leftField.set(this, left)
            rightField.set(this, right)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun disablePadding(name: String, px: Int) {
        try {
            // Looks up the field on TabLayout itself, so a name that TabLayout does not declare
            // throws NoSuchFieldException, which is printed and ignored.
            val field: Field = TabLayout::class.java.getDeclaredField(name)
            field.isAccessible = true
            field.setInt(this, px)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    fun dp2Px(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 10dp at density 1.25 gives 12.5 + 0.5 = 13 px.
        return (dpValue * scale + 0.5f).toInt()
    }

}
