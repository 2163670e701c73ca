/*
 * Sends an invite-code check as a POST and turns the server's JSON reply into a
 * WanResponse<String>. The reply's isenc and status fields decide how its data field is handled:
 * used as received, replaced by the parsed output of JNISecurity.jDec, or cleared to null before
 * the whole object is read with KODE.GSONA. A non-200 or missing reply, or any parse failure,
 * yields null.
 */
package com.daltavex.allfree.ui.login.repository

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.canyinghao.canokhttp.CanOkHttp
import com.google.gson.reflect.TypeToken
import com.daltavex.JNISecurity
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseRepository
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.model.WanResultResponse
import com.daltavex.allfree.utils.InfoUtils
import com.socks.library.KLog
import java.lang.reflect.Type

class ICodeActRepository : BaseRepository() {
    /**
     * 验证邀请码
     * @param type
     * @param code
     * @return
     */

    suspend fun verifyinviteCode(token: String?, code: String?, type: String?, openid: String?): WanResponse<String>? {
        // Path config is loaded on first use so Api.getUrlByinterfaceapi has a base to build the
        // verifyinvite URL from.
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }
        val okHttp = CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("verifyinvite"))
            .add("token", token)
            .add("openid", openid)
            .add("device", InfoUtils.getDeviceId())
            .add("code", code)
        // The type "mobile_token" is sent as a different fixed value. Every other type, null
        // included, goes out unchanged.
        if ("mobile_token" == type) {
            okHttp.add("type", "mkxq")
        } else {
            okHttp.add("type", type)
        }
        val requestFuture = okHttp.post().doNet()

        val wanResultResponse = requestFuture as WanResultResponse?
        val wanResponse: WanResponse<String>? = null
        if (wanResultResponse?.status == 200) {
            val jsonObject = JSON.parseObject(wanResultResponse.data)
            // A missing isenc or status defaults to -1, which is treated as unencoded and as a
            // non-zero status.
            var isenc = -1
            if (jsonObject.containsKey("isenc")) {
                isenc = jsonObject.getIntValue("isenc")
            }
            var status = -1
            if (jsonObject.containsKey("status")) {
                status = jsonObject.getIntValue("status")
            }
            //data数据解密，没有加密使用原始数据
            if (status == 0) {
                if (isenc < 1) {
                    KLog.e("doResult" + WanResponse::class.java)
                    return try {
                        val resultType: Type = object : TypeToken<WanResponse<String>>() {}.type
                        KODE.GSONA.fromJson(wanResultResponse.data, resultType)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        wanResponse
                    }
                } else {
                    val data = jsonObject.getString("data")
                    if (!TextUtils.isEmpty(data)) {
                        // Every occurrence of the marker substring is removed before the rest is
                        // passed to jDec.
                        val dataArsa = data.replace("arsadata", "")
                        val jData = JNISecurity.jDec(dataArsa)
                        KLog.e(jData)
                        // The parsed output replaces the string, so the object deserializes like
                        // an unencoded reply.
                        jsonObject["data"] = JSON.parse(jData)
                        return try {
                            val resultType: Type = object : TypeToken<WanResponse<String>>() {}.type
                            KODE.GSONA.fromJson(jsonObject.toJSONString(), resultType)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            wanResponse
                        }
                    }
                }
            }
            // Reached when status is non-zero or when an encoded reply has an empty data field.
            // Data is dropped so only the remaining fields are kept.
            jsonObject["data"] = null
            return try {
                val resultType: Type = object : TypeToken<WanResponse<String>>() {}.type
                KODE.GSONA.fromJson(jsonObject.toJSONString(), resultType)
            } catch (e: Throwable) {
                e.printStackTrace()
                wanResponse
            }
        }
        return wanResponse
    }
}
