/*
 * Calls the welfare-center endpoints for the logged-in user: sign-in, ad reward scoring, sign
 * info, read time and the online task list. Every public suspend function returns null without any
 * network call when App.INSTANCE.userInfo is null. Otherwise it calls getConfigAndInitPath if
 * Api.interfaceapi is still null, builds the URL from an interface key, and sends the user's
 * access token as a header. doNet performs the request and doResult maps the raw body to the typed
 * WanResponse.
 */
package com.daltavex.allfree.ui.mine.repository

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.canyinghao.canokhttp.CanOkHttp
import com.google.gson.reflect.TypeToken
import com.daltavex.JNISecurity
import com.daltavex.allfree.App
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseRepository
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.MySignWeekBean
import com.daltavex.allfree.model.ReadTimeBean
import com.daltavex.allfree.model.SignInfoBean
import com.daltavex.allfree.model.TaskOnlineBean
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.model.WanResultResponse
import com.socks.library.KLog

class WelfareCenterActRepository : BaseRepository() {

    /**
     * run's result is the function's result, so a missing user yields null rather than an error.
     */
    suspend fun postGoSign(): WanResponse<MySignWeekBean>? {
        return App.INSTANCE.userInfo?.run {
            // Api.getUrlByinterfaceapi depends on interfaceapi, so this check has to happen before
            // the URL is built.
            if (Api.interfaceapi == null) {
                getConfigAndInitPath()
            }
            doNet(
                CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("usersign_continue"))
                    .addHeader("access-token", App.INSTANCE.userInfo!!.access_token)
                    .add("sign_type", "1")
                    .post()
            ).doResult<WanResponse<MySignWeekBean>>()
        }
    }

    /**
     * id, position and times are sent unchanged as the advertise_id, position and times form
     * fields.
     */
    suspend fun postSignAddScore(id: String, position: String, times: String): WanResponse<Int>? {
        return App.INSTANCE.userInfo?.run {
            if (Api.interfaceapi == null) {
                getConfigAndInitPath()
            }
            doNet(
                CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("advertiseaddscore"))
                    .addHeader("access-token", App.INSTANCE.userInfo!!.access_token)
                    .add("advertise_id", id)
                    .add("position", position)
                    .add("times", times)
                    .post()
            ).doResult<WanResponse<Int>>()
        }
    }

    suspend fun getSignInfo(): WanResponse<SignInfoBean>? {
        return App.INSTANCE.userInfo?.run {
            if (Api.interfaceapi == null) {
                getConfigAndInitPath()
            }
            doNet(
                CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("usersign_info"))
                    .addHeader("access-token", App.INSTANCE.userInfo!!.access_token).get()
            ).doResult<WanResponse<SignInfoBean>>()
        }
    }

    suspend fun getReadTime(): WanResponse<ReadTimeBean>? {
        return App.INSTANCE.userInfo?.run {
            if (Api.interfaceapi == null) {
                getConfigAndInitPath()
            }
            doNet(
                CanOkHttp.getInstance()
                    .url(Api.getUrlByinterfaceapi("tasks_getuserreadtime"))
                    .addHeader("access-token", App.INSTANCE.userInfo!!.access_token).get()
            ).doResult<WanResponse<ReadTimeBean>>()
        }
    }

    suspend fun getOnlineTask(): WanResponse<TaskOnlineBean>? {
        return App.INSTANCE.userInfo?.run {
            if (Api.interfaceapi == null) {
                getConfigAndInitPath()
            }
            doNet(
                CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("rewards_list"))
                    .addHeader("access-token", App.INSTANCE.userInfo!!.access_token).get()
            ).doResult<WanResponse<TaskOnlineBean>>()
        }
    }

    // Parses the raw response body into T; an encrypted "data" field ("isenc" >= 1) is decrypted first,
    // a non-zero "status" drops the "data" field before parsing.
    private inline fun <reified T> WanResultResponse.doResult(): T? {
        // Any transport status other than 200 returns null without reading the body.
        if (status == 200) {
            // A body that does not parse as a JSON object gives null.
            val jsonObject: JSONObject = Utils.parseObjectOrNull(data) ?: return null
            // Missing keys default to -1. A body without "status" therefore skips the success
            // branch and is parsed with data cleared, and a body without "isenc" counts as
            // unencrypted.
            val isenc = if (jsonObject.containsKey("isenc")) jsonObject.getIntValue("isenc") else -1
            val code = if (jsonObject.containsKey("status")) jsonObject.getIntValue("status") else -1
            if (code == 0) {
                // For example, {"status":0,"isenc":0,...} is parsed straight from the original
                // body, with no rebuilding.
                if (isenc < 1) {
                    KLog.e("doResult" + T::class.java)
                    val body = data
                    return try {
                        // The anonymous TypeToken subclass keeps the full generic type, such as
                        // WanResponse<SignInfoBean>, which the reified T supplies at each call
                        // site.
                        KODE.GSONA.fromJson<T>(body, object : TypeToken<T>() {}.type)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                }
                // If the payload is flagged as encrypted but "data" is empty, control falls
                // through to the null-data parse below.
                val data = jsonObject.getString("data")
                if (!TextUtils.isEmpty(data)) {
                    // The "arsadata" marker is removed before the remaining text goes to jDec.
                    val s = JNISecurity.jDec(data.replace("arsadata", ""))
                    KLog.e(s)
                    // The decrypted text is parsed back into a JSON value, so Gson sees "data" as
                    // structured JSON and not as a string.
                    jsonObject["data"] = JSON.parse(s)
                    val json = jsonObject.toJSONString()
                    return try {
                        KODE.GSONA.fromJson<T>(json, object : TypeToken<T>() {}.type)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                }
            }
            // This runs for a non-zero status or an empty encrypted payload. The status and other
            // fields still deserialize while data becomes null.
            jsonObject["data"] = null
            val json = jsonObject.toJSONString()
            return try {
                KODE.GSONA.fromJson<T>(json, object : TypeToken<T>() {}.type)
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }
        return null
    }

}
