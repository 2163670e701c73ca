/*
 * Thin wrappers over KLog. initLogger sets it up with a fixed tag and logs a confirmation. Each
 * helper calls its supplier at once and passes the string to the matching KLog level.
 */
package com.daltavex.allfree.logger

import android.app.Application

import com.socks.library.KLog

/**
 * 日志管理器
 *
 */

/**
 * 初始化日志输出对象
 */
fun Application.initLogger(isDebug: Boolean = true){
    if(isDebug){
        KLog.init(isDebug,"ComicWorld")
    }else{
        KLog.init(isDebug,"ComicWorld")
    }
    KLog.d("initLogger successfully, isDebug = ${isDebug}")
}

/**
 * DDMS->Debug
 */
fun logd(supplier:()->String){
    KLog.d(supplier())
}
/**
 * DDMS->Info
 */
fun logi(supplier:()->String){
    KLog.i(supplier())
}
/**
 * DDMS->Warn
 */
fun logw(supplier:()->String){
    KLog.w(supplier())
}
/**
 * DDMS->Error
 */
fun loge(supplier:()->String){
    KLog.e(supplier())
}
/**
 * 格式化JSON输出
 */
fun logjson(supplier:()->String){
    KLog.json(supplier())
}
/**
 * DDMS->Debug
 */
fun log(supplier:()->String){
    // Same as logd: the message goes to debug level.
    KLog.d(supplier())
}
