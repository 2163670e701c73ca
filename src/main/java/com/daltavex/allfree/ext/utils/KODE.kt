/*
 * Gives lazy access to Gson, database and cache singletons from the app's Kodein container, and
 * adds helpers that turn objects into JSON and JSON back into typed objects. Parse failures print
 * a stack trace and return null instead of throwing.
 */
package com.daltavex.allfree.ext.utils

import com.canyinghao.canokhttp.cache.ACache
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.App
import com.daltavex.allfree.db.AppDatabase
import java.lang.reflect.Type
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.instance

/**
 * Description: KODE (kotlin object delegate extension)  kotlin对象委托扩展工具
 *
 */
object KODE : KodeinAware {
    val GSONA by instance<Gson>()

    val DBA by instance<AppDatabase>()

    val ACACHEA by instance<ACache>()


    /**
     * The delegates above read this container on first access, so App.INSTANCE must be ready
     * before any of them is used.
     */
    override val kodein: Kodein
        get() = App.INSTANCE.kodein
}

/**
 * 将对象转化为json字符串
 *
 * @return json字符串
 */
fun <T> T.toJson(): String {
    return KODE.GSONA.toJson(this)
}

/**
 * 将json字符串泛型实体化
 */
inline fun <reified T : Any> String.fromModel(): T? {
    try {
        var t: T? = null
        // 先取一次实例，触发延迟初始化
        KODE.GSONA
        try {
            // The anonymous TypeToken subclass keeps the full generic type, so List<User> parses
            // as List<User> rather than a raw List.
            val type = object : TypeToken<T>() {}.type
            t = KODE.GSONA.fromJson(this, type)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return t
    } catch (e: Throwable) {
        e.printStackTrace()
        return null
    }
}

/**
 * 包装一层泛型没有范型擦除,指定类型实体化
 */
fun <T : Any> Gson.fromModel(json: String?, type: Type? = null): T? {
    try {
        // The receiver Gson is not used; parsing always goes through KODE.GSONA.
        return KODE.GSONA.fromJson(json, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        return null
    }
}

/**
 * 按泛型类型将json字符串实体化，解析失败返回null
 */
inline fun <reified T : Any> Gson.fromModel(json: String?): T? {
    try {
        val type = object : TypeToken<T>() {}.type
        return KODE.GSONA.fromJson(json, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        return null
    }
}
