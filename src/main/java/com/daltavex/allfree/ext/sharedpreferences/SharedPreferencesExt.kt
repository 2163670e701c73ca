/*
 * Reads and writes SharedPreferences values through PreferenceUtil, choosing the typed getter or
 * putter from the runtime type of the default or the value.
 */
package com.daltavex.allfree.ext.sharedpreferences

import android.content.Context
import com.daltavex.allfree.utils.PreferenceUtil

/**
 * @describe SharedPreferences扩展，与 PreferenceUtil 共用同一个文件
 */

/**
 * 按默认值的类型读取，例如 getSpValue("TimeCount", -1L)
 */
@Suppress("UNCHECKED_CAST")
fun <T> Context.getSpValue(key: String, default: T): T {
    val sp = PreferenceUtil.getPreferences(this)
    // The default's type picks the getter, so getSpValue("k", -1) reads an Int; a null default or
    // an unsupported type such as Double throws IllegalArgumentException.
    val value: Any? = when (default) {
        is Long -> sp.getLong(key, default)
        is Int -> sp.getInt(key, default)
        is Boolean -> sp.getBoolean(key, default)
        is Float -> sp.getFloat(key, default)
        is String -> sp.getString(key, default)
        is Set<*> -> sp.getStringSet(key, default as Set<String>)
        else -> throw IllegalArgumentException("Unsupported type for key $key")
    }
    return value as T
}

/**
 * 按值的类型保存，例如 putSpValue("TimeCount", 100L)
 */
@Suppress("UNCHECKED_CAST")
fun <T> Context.putSpValue(key: String, value: T) {
    val editor = PreferenceUtil.getEditor(this)
    when (value) {
        // A null value removes the key instead of storing anything.
        null -> editor.remove(key)
        is Long -> editor.putLong(key, value)
        is Int -> editor.putInt(key, value)
        is Boolean -> editor.putBoolean(key, value)
        is Float -> editor.putFloat(key, value)
        is String -> editor.putString(key, value)
        is Set<*> -> editor.putStringSet(key, value as Set<String>)
        else -> throw IllegalArgumentException("Unsupported type for key $key")
    }
    // apply updates memory at once and writes to disk in the background, without reporting
    // failure.
    editor.apply()
}
