/*
 * Sends a CanOkHttp request and turns the reply into typed results. doNet executes the request,
 * retries it once over plain http when https fails and the config allows it, and wraps the status
 * code and body text in a WanResultResponse. doResult and doResult2 call doNet, read the body with
 * fastjson, pass an encrypted "data" field through JNISecurity.jDec, and then build T with
 * KODE.GSONA. executeResponse picks a success or error block from a WanResponse status.
 */
package com.daltavex.allfree.ext

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.canyinghao.canokhttp.CanOkHttp
import com.google.gson.reflect.TypeToken
import com.daltavex.JNISecurity
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.model.WanResultResponse
import com.socks.library.KLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * 函数式写法：doNet(request)
 */
@JvmName("doNetOf")
suspend fun doNet(request: CanOkHttp): WanResultResponse = request.doNet()

/**
 * Returns the final HTTP code with the body text; if reading the body throws, the status is null.
 */
suspend fun CanOkHttp.doNet(): WanResultResponse {
    var response = this.execute()
    KLog.i("url:${this?.mRequest?.url()}  method:${this?.mRequest?.method()}  code:${response?.code()}")
    // A null response counts as a failure here, the same as any code other than 200.
    if (response == null || response?.code() != 200) {
        if (this.mCurrentConfig.isHttpsTry) {//同一域名的https失败请求切换为http
            if (!TextUtils.isEmpty(this.url) && this.url.startsWith("https://")) {
                // The URL is rewritten before httpsTryType is checked. For example, with type 1
                // and a POST request the URL stays http but no second call is made.
                this.url = this.url.replace("https://", "http://")
                // Type 0 retries either method, type 1 retries only GET, and type 2 retries only
                // POST. Any other value does not retry.
                when (this.mCurrentConfig.httpsTryType) {
                    0 -> {//默认请求方式
                        if (this.isPost) {
                            this.post(this.tempPublicType)
                            // The first response body is closed before the reference is replaced,
                            // which releases that response's resources.
                            response?.body()?.close()
                            response = this.execute()
                        } else {
                            this.get(this.tempPublicType)
                            response?.body()?.close()
                            response = this.execute()
                        }
                    }
                    // The request is rebuilt with the same tempPublicType before it is executed
                    // again.
                    1 -> {//get请求
                        if (!this.isPost) {
                            this.get(this.tempPublicType)
                            response?.body()?.close()
                            response = this.execute()
                        }
                    }
                    2 -> {//Post请求
                        if (this.isPost) {
                            this.post(this.tempPublicType)
                            response?.body()?.close()
                            response = this.execute()
                        }
                    }
                    else -> {
                    }
                }
                KLog.i("url:${this?.mRequest?.url()}  method:${this?.mRequest?.method()}  code:${response?.code()}")
            }
        }
    }
    // Starts empty, so a body read that throws still returns whatever text was captured before the
    // exception.
    var string:String?=""
    try {
        if (response!=null&&response?.code()==200){
            string = "${response.body()?.string()}"
        }else{
            string = "${response?.body()?.string()}"
            withContext(Dispatchers.Main){
            }
        }
    }catch (e:Throwable){
        return WanResultResponse(null, string)
    }
    return WanResultResponse(response?.code(), string)
}

/**
 * Returns null when the HTTP status is not 200, or when Gson parsing fails.
 */
suspend inline fun <reified T> CanOkHttp.doResult(): T? {
    val response = this.doNet()
    if (response?.status != null && response?.status == 200){
        var jobj = JSON.parseObject(response?.data)
        // When the key is missing, both flags default to -1. A missing status therefore never
        // counts as success, and a missing isenc counts as not encrypted.
        var isenc = -1
        if (jobj.containsKey("isenc")) {
            isenc = jobj.getIntValue("isenc")
        }
        var status = -1
        if (jobj.containsKey("status")) {
            status = jobj.getIntValue("status")
        }
        // Only status 0 with a non-empty payload parses the full body. Every other case falls
        // through to the parse with data set to null.
        if (status ==0) {
            if (isenc<1) {
                KLog.e("doResult${T::class.java}")
                try {
                    return KODE.GSONA.fromJson(response.data, object : TypeToken<T>() {}.type)
                }catch (e:Throwable){
                    e.printStackTrace()
                    return null
                }
            }else{
                val data = jobj.getString("data")
                if (!TextUtils.isEmpty(data)) {
                    // The "arsadata" text is removed before decoding. The decoded string is parsed
                    // back into JSON, so T sees structured data rather than a string.
                    val s  = JNISecurity.jDec(data.replace("arsadata",""));
                    KLog.e( s)
                    jobj.put("data", JSON.parse(s))
                    try {
                        return KODE.GSONA.fromJson(jobj.toJSONString(), object : TypeToken<T>() {}.type)
                    }catch (e:Throwable){
                        e.printStackTrace()
                        return null
                    }
                }
            }
        }
        // Example: the body {"status":1,"data":{...}} gives a T whose data is null, while the
        // other fields are kept for the caller.
        jobj.put("data", null)
        try {
            return KODE.GSONA.fromJson(jobj.toJSONString(), object : TypeToken<T>() {}.type)
        }catch (e:Throwable){
            e.printStackTrace()
        }
        return null
    }
    return null
}
/**
 * Works the same as doResult while the HTTP status is 200.
 */
suspend inline fun <reified T> CanOkHttp.doResult2(): T? {
    val response = this.doNet()
    if (response?.status != null && response?.status == 200){
        var jobj = JSON.parseObject(response?.data)
        var isenc = -1
        if (jobj.containsKey("isenc")) {
            isenc = jobj.getIntValue("isenc")
        }
        var status = -1
        if (jobj.containsKey("status")) {
            status = jobj.getIntValue("status")
        }
        if (status ==0) {
            if (isenc<1) {
                KLog.e("doResult${T::class.java}")
                try {
                    return KODE.GSONA.fromJson(response.data, object : TypeToken<T>() {}.type)
                }catch (e:Throwable){
                    e.printStackTrace()
                    return null
                }
            }else{
                val data = jobj.getString("data")
                if (!TextUtils.isEmpty(data)) {
                    val s  = JNISecurity.jDec(data.replace("arsadata",""));
                    KLog.e( s)
                    jobj.put("data", JSON.parse(s))
                    try {
                        return KODE.GSONA.fromJson(jobj.toJSONString(), object : TypeToken<T>() {}.type)
                    }catch (e:Throwable){
                        e.printStackTrace()
                        return null
                    }
                }
            }
        }
        jobj.put("data", null)
        try {
            return KODE.GSONA.fromJson(jobj.toJSONString(), object : TypeToken<T>() {}.type)
        }catch (e:Throwable){
            e.printStackTrace()
        }
        return null
    }
    // For any status other than 200, the body is still parsed as T, so JSON error replies from the
    // server can reach the caller.
    try {
        try {
            return KODE.GSONA.fromJson(response.data, object : TypeToken<T>() {}.type)
        }catch (e:Throwable){
            e.printStackTrace()
            return null
        }
    }catch (e:Exception){
        e.printStackTrace()
        return null
    }
}


/**
 * Status 0 runs successBlock. A null response or any other status runs errorBlock. Both blocks run
 * inside the scope created by coroutineScope, which waits for their child coroutines to finish.
 */
suspend fun executeResponse(
    response: WanResponse<out Any?>?,
    successBlock: suspend (CoroutineScope.() -> Unit),
    errorBlock: suspend (CoroutineScope.() -> Unit)
) = coroutineScope {
    when {
        response?.status == 0 -> successBlock()
        else -> errorBlock()
    }
}

/**
 * 扩展写法：response.executeResponse({ 成功 }, { 失败 })
 */
@JvmName("executeResponseOf")
suspend fun WanResponse<out Any?>?.executeResponse(
    successBlock: suspend (CoroutineScope.() -> Unit),
    errorBlock: suspend (CoroutineScope.() -> Unit)
) = executeResponse(this, successBlock, errorBlock)
