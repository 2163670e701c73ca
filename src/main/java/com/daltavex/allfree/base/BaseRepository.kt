/*
 * Loads the app's remote configuration and the signed-in user's profile, caching both as JSON rows
 * in a local key–value table under the keys "config" and "user". The network readers share one
 * decoding path: check the HTTP status, read the body's "status" and "isenc" fields, then either
 * null out "data", parse the body as is, or decrypt "data" natively before Gson parsing. Config
 * readers prefer the stored row and fall back to the network, passing the result to
 * Api.getAllPath. A fetched user is stamped with its token and login type, then pushed to the task
 * helper, the shared LiveData and the table.
 */
package com.daltavex.allfree.base

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.canyinghao.canokhttp.CanOkHttp
import com.google.gson.reflect.TypeToken
import com.daltavex.JNISecurity
import com.daltavex.allfree.App
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.ext.utils.toJson
import com.daltavex.allfree.model.ConfigBean
import com.daltavex.allfree.model.MapBean
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.model.WanResultResponse
import com.daltavex.allfree.utils.UserTaskNewHelper
import com.socks.library.KLog
import java.lang.reflect.Type

/**
 * Repository基类
 */
open class BaseRepository {


    /**
     * The unchecked cast only widens T to T?; nothing is wrapped or caught, so any exception
     * thrown by call reaches the caller.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> apiCall(call: suspend () -> WanResponse<T>): WanResponse<T?> {
        return call() as WanResponse<T?>
    }

    /**
     * Does nothing once Api.interfaceapi is set, so repeat calls cost no lookup or request.
     */
    suspend fun getConfigAndInitPath() {
        // 已经初始化 直接返回
        if (Api.interfaceapi != null) {
            return
        }

        // A stored config always wins here; the network is used only when no usable row exists.
        var configFromDb = getConfigForDb()

        if (configFromDb != null) {
            Api.getAllPath(configFromDb)
        } else {
            val config = getConfig()
            // Only a status-0 reply with data is cached, so a failed fetch leaves no row and the
            // next call tries the network again.
            if (config?.status == 0 && config.data != null) {
                saveConfigToDb(config.data!!)
            }
            // When the server status is non-zero, getConfig has already nulled data, so no paths
            // are applied.
            config?.data?.let { Api.getAllPath(it) }

        }

    }

    /**
     * Unlike getConfigAndInitPath, this ignores Api.interfaceapi, never writes a fetched config to
     * the table, and hands the bean back to the caller.
     */
    suspend fun getConfigInit(): ConfigBean? {


        var configFromDb = getConfigForDb()

        if (configFromDb != null) {
            Api.getAllPath(configFromDb)
            return configFromDb
        } else {
            val config = getConfig()
            config?.data?.let { Api.getAllPath(it) }
            return config?.data
        }

    }

    /**
     * Every parse failure is printed and falls through to the final return null, so callers only
     * see a response or null.
     */
    suspend fun getConfig(): WanResponse<ConfigBean>? {
        val build = CanOkHttp.getInstance()
            // The system property allfree.config.url points the config fetch elsewhere (the server
            // stand-in on this machine); unset, the app's own address is used.
            .url(System.getProperty("allfree.config.url") ?: "https://userconfig-api.example/api/v2/getqmmhconfig")
            .setCacheType(0)
            .get()


        val ss: WanResultResponse = build.doNet()

        // This is the HTTP-level status from doNet, separate from the "status" field inside the
        // JSON body.
        if (ss.status != 200) {
            return null
        } else {
            val jsOb = Utils.parseObjectOrNull(ss.data) ?: return null
            // A missing "isenc" or "status" becomes -1, so a body without "status" takes the error
            // branch and one without "isenc" is treated as plain.
            val paramsIsEnc =
                if (jsOb.containsKey("isenc")) jsOb.getIntValue("isenc") else -1;
            val paramsStatus =
                if (jsOb.containsKey("status")) jsOb.getIntValue("status") else -1;
            if (paramsStatus != 0) {
                // Data is dropped on error so that Gson keeps only the status fields and callers
                // see data as null.
                jsOb.put("data", null)
                val response: WanResponse<ConfigBean>
                val type: Type =
                    object : TypeToken<WanResponse<ConfigBean?>?>() {}.type
                try {
                    response =
                        KODE.GSONA.fromJson<WanResponse<ConfigBean>>(jsOb.toJSONString(), type)
                    return response
                } catch (e: Throwable) {
                    e.printStackTrace()
                }


            } else {
                // With status 0 and isenc 0 or -1, the raw body text is parsed directly without
                // rebuilding it.
                if (paramsIsEnc < 1) {
                    KLog.e("doResult" + WanResponse::class.java)
                    val json: String? = ss.data
                    val response: WanResponse<ConfigBean>
                    val type: Type =
                        object : TypeToken<WanResponse<ConfigBean?>?>() {}.type
                    try {
                        response = KODE.GSONA.fromJson(json, type)
                        return response
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                } else {
                    val paramsData =
                        jsOb.getString("data")
                    // An encrypted reply with empty data is handled like an error body: data
                    // becomes null, and status still reads 0.
                    if (TextUtils.isEmpty(paramsData)) {
                        jsOb.put("data", null)
                        val response: WanResponse<ConfigBean>
                        val type: Type =
                            object : TypeToken<WanResponse<ConfigBean?>?>() {}.type
                        try {
                            response =
                                KODE.GSONA.fromJson<WanResponse<ConfigBean>>(jsOb.toJSONString(), type)
                            return response
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    } else {
                        // Example: {"status":0,"isenc":1,"data":"<cipher>"} has the "arsadata"
                        // marker removed, is decrypted by JNISecurity.jDec, and the resulting JSON
                        // replaces data before the whole object is serialised and parsed again.
                        val ssdata = paramsData!!.replace("arsadata", "")
                        val dataString: String = JNISecurity.jDec(ssdata)
                        KLog.e(dataString)
                        // JSON.parse is fastjson, so decrypted text that is not valid JSON throws
                        // here, outside the try, and the exception reaches the caller.
                        jsOb.put("data", JSON.parse(dataString))


                        val json = jsOb.toJSONString()
                        val response: WanResponse<ConfigBean>
                        val type: Type =
                            object : TypeToken<WanResponse<ConfigBean?>?>() {}.type
                        try {
                            response = KODE.GSONA.fromJson<WanResponse<ConfigBean>>(json, type)
                            return response
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }

                }
            }
        }

        return null

    }


    /**
     * A missing row leaves json null; a parse error is printed and reported as null, so a corrupt
     * row looks the same as no row.
     */
    fun getConfigForDb(): ConfigBean? {
        var json: String? = null
        json = KODE.DBA.userMapDao().queryMapBean("config")?.v
        try {
            val type = object : TypeToken<ConfigBean?>() {}.type
            return KODE.GSONA.fromJson(json, type)
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Stored under the same "config" key that getConfigForDb reads back.
     */
    fun saveConfigToDb(bean: ConfigBean) {
        KODE.DBA.userMapDao().insertMapBean(MapBean("config", bean.toJson()))
    }


    /**
     * Mirrors getConfigForDb for the "user" row; callers cannot tell a missing row from an
     * unparsable one.
     */
    fun getUserBeanByDb(): UserBean? {
        var json: String? = null

        json =
            KODE.DBA.userMapDao().queryMapBean("user")?.v



        try {
            val type = object : TypeToken<UserBean?>() {}.type
            return KODE.GSONA.fromJson(json, type)
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Uses the same decoding branches as getConfig, but a failed parse leaves response null
     * instead of returning at once, so the save step still runs.
     */
    suspend fun getApiUserInfo(token: String, login_type: String = ""): WanResponse<UserBean>? {
        val build = CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("getuserinfobytoken"))
            .addHeader("access-token", token)
            .get()

        var response: WanResponse<UserBean>? = null
        val ss: WanResultResponse = build.doNet()

        // On HTTP failure, response stays null and saveDbUserInfo below changes nothing.
        if (ss.status != 200) {
            response = null
        } else {
            // An unparsable body returns here and skips saveDbUserInfo altogether.
            val jsOb = Utils.parseObjectOrNull(ss.data) ?: return null
            val paramsIsEnc =
                if (jsOb.containsKey("isenc")) jsOb.getIntValue("isenc") else -1;
            val paramsStatus =
                if (jsOb.containsKey("status")) jsOb.getIntValue("status") else -1;
            if (paramsStatus != 0) {
                jsOb.put("data", null)
                val type: Type =
                    object : TypeToken<WanResponse<UserBean?>?>() {}.type
                try {
                    response = KODE.GSONA.fromJson(
                        jsOb.toJSONString(),
                        type
                    )
                } catch (e: Throwable) {
                    e.printStackTrace()
                }


            } else {
                if (paramsIsEnc < 1) {
                    KLog.e("doResult" + WanResponse::class.java)
                    val json: String? = ss.data
                    val type: Type =
                        object : TypeToken<WanResponse<UserBean?>?>() {}.type
                    try {
                        response = KODE.GSONA.fromJson(
                            json,
                            type
                        )
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                } else {
                    val paramsData =
                        jsOb.getString("data")
                    if (TextUtils.isEmpty(paramsData)) {
                        jsOb.put("data", null)
                        val type: Type =
                            object : TypeToken<WanResponse<UserBean?>?>() {}.type
                        try {
                            response =
                                KODE.GSONA.fromJson(
                                    jsOb.toJSONString(),
                                    type
                                )
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    } else {
                        val ssdata = paramsData!!.replace("arsadata", "")
                        val dataString: String = JNISecurity.jDec(ssdata)
                        KLog.e(dataString)
                        jsOb.put("data", JSON.parse(dataString))


                        val json = jsOb.toJSONString()

                        val type: Type =
                            object : TypeToken<WanResponse<UserBean?>?>() {}.type
                        try {
                            response = KODE.GSONA.fromJson(
                                json,
                                type
                            )
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }

                }
            }
        }
        // Saving happens before returning, so callers receive a bean whose token and login type
        // are already set.
        saveDbUserInfo(token, response, login_type)
        return response


    }


    /**
     * Does nothing unless both bean and bean.data are non-null; the bean is modified in place and
     * that same object is shared by the helper, the LiveData and the table.
     */
    fun saveDbUserInfo(token: String, bean: WanResponse<UserBean>?, login_type: String = "") {
        bean?.data?.let {
            it.token = token
            // An empty login_type keeps the current user's local_login_type, if there is one, so a
            // token refresh does not erase how the user signed in.
            if (TextUtils.isEmpty(login_type)) {
                // 沿用当前登录用户的登录方式
                if (!TextUtils.isEmpty(App.INSTANCE.dataUserBean.value?.local_login_type)) {
                    bean.data?.local_login_type = App.INSTANCE.dataUserBean.value?.local_login_type!!
                }
            } else {
                bean.data?.local_login_type = login_type
            }

            UserTaskNewHelper.getInstance().updateUserBean(it)

            // postValue delivers to observers asynchronously on the main thread, while the table
            // row below is written straight away on this thread.
            App.INSTANCE.dataUserBean.postValue(it)
            KODE.DBA.userMapDao().insertMapBean(MapBean("user", it.toJson()))
        }

    }
}
