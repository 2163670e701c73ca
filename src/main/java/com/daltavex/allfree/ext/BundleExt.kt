/*
 * Writes one value into a Bundle, choosing the typed put method from the value's runtime type, and
 * hands the same Bundle back so calls can be chained. The top-level function only reorders the
 * arguments so the Bundle comes first.
 */
package com.daltavex.allfree.ext

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * @describe Bundle扩展
 */

/**
 * 按值的类型放入 Bundle，返回同一个 Bundle 以便链式调用：
 * Bundle().putObjectExt("a", 1).putObjectExt("b", bean)。
 * 接收者为 null 或值的类型无法放入 Bundle 时返回 null。
 */
fun Bundle?.putObjectExt(key: String, value: Any?): Bundle? {
    val bundle = this ?: return null
    // Branch order matters: a Bundle is also Parcelable, and String and the primitive arrays are
    // also Serializable. The narrower branches must come first, or those values would be stored
    // through the generic methods.
    when (value) {
        // A null value still records the key, holding a null String.
        null -> bundle.putString(key, null)
        is String -> bundle.putString(key, value)
        is Int -> bundle.putInt(key, value)
        is Long -> bundle.putLong(key, value)
        is Boolean -> bundle.putBoolean(key, value)
        is Float -> bundle.putFloat(key, value)
        is Double -> bundle.putDouble(key, value)
        is Short -> bundle.putShort(key, value)
        is Byte -> bundle.putByte(key, value)
        is Char -> bundle.putChar(key, value)
        is CharSequence -> bundle.putCharSequence(key, value)
        is Bundle -> bundle.putBundle(key, value)
        is IntArray -> bundle.putIntArray(key, value)
        is LongArray -> bundle.putLongArray(key, value)
        is BooleanArray -> bundle.putBooleanArray(key, value)
        is Parcelable -> bundle.putParcelable(key, value)
        is Serializable -> bundle.putSerializable(key, value)
        else -> return null
    }
    return bundle
}

/**
 * 函数式写法：putObjectExt(Bundle(), "url", url)
 */
@JvmName("putObjectExtTo")
fun putObjectExt(bundle: Bundle?, key: String, value: Any?): Bundle? = bundle.putObjectExt(key, value)
