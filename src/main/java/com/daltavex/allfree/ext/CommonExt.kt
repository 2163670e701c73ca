/*
 * Converts dp to pixels using the density of a Context found from the receiver, and falls back to
 * the application's resources when none is found.
 */
package com.daltavex.allfree.ext

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.daltavex.allfree.App

/**
 * @describe 通用扩展（尺寸换算）
 */

/**
 * dp 转 px（四舍五入）。context 为 null 时按应用的屏幕密度换算。
 */
fun dp2px(context: Context?, dpValue: Int): Int = dp2px(context, dpValue.toFloat())

fun dp2px(context: Context?, dpValue: Float): Int {
    val density = (context ?: App.INSTANCE).resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5, and
    // adding 0.5 gives 5.
    return (dpValue * density + 0.5f).toInt()
}

/**
 * 在 Context、View、Fragment 等任意对象内直接使用：dp2px(16)、mContext.dp2px(16)
 */
fun Any.dp2px(dpValue: Int): Int = dp2px(contextOf(this), dpValue)

fun Any.dp2px(dpValue: Float): Int = dp2px(contextOf(this), dpValue)

/**
 * Any other receiver, or a Fragment that is not attached, yields null, so the conversion uses
 * App.INSTANCE.
 */
private fun contextOf(any: Any?): Context? {
    return when (any) {
        is Context -> any
        is View -> any.context
        is Fragment -> any.context
        else -> null
    }
}
