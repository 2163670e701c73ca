/*
 * Sends the registration requests (phone or email verification codes, the phone area-code list and
 * an account check) to endpoints looked up by name through Api.getUrlByinterfaceapi. When
 * Api.interfaceapi is still null, each method first calls getConfigAndInitPath. Each request is
 * built with CanOkHttp, sent with doNet, and read by doResult. doResult parses the body with
 * fastjson, decrypts a flagged data field, and maps the result to the typed WanResponse with Gson.
 * A non-200 status or a Gson failure gives null.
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
import com.daltavex.allfree.model.AreaCodeBean
import com.daltavex.allfree.model.CheckAccountBean
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.model.WanResultResponse
import com.socks.library.KLog
import java.util.ArrayList

/**
 * 注册
 */
class RegisterActRepository : BaseRepository() {

    /**
     * 手机注册账号发给手机验证码
     */
    suspend fun sendPhoneVCode(phone: String,//手机号码
                               countryCode: String//国家码
    ): WanResponse<String>? {

        // The URL lookup below reads Api.interfaceapi, so the config load runs whenever it is
        // still unset.
        if (Api.interfaceapi == null) {//初始化域名信息
            getConfigAndInitPath()//初始化域名信息
        }
        // Phone and email codes share the "sendsms" endpoint and differ only in the type field.
        return CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("sendsms"))
                .add("type", "mobile")
                .add("code", phone)
                .add("country", countryCode)
                .post()
                .doNet()
                .doResult<WanResponse<String>>()
    }


    /**
     * 邮箱注册账号发给验证码
     */
    suspend fun sendEmialVCode(email: String//邮箱
    ): WanResponse<String>? {

        if (Api.interfaceapi == null) {//初始化域名信息
            getConfigAndInitPath()//初始化域名信息
        }

        // The email variant always sends the fixed country "KR".
        return CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("sendsms"))
                .add("type", "email")
                .add("code", email)
                .add("country", "KR")
                .post()
                .doNet()
                .doResult<WanResponse<String>>()
    }


    /**
     * 获取手机区号
     */
    suspend fun getPhoneAreaCode(): WanResponse<ArrayList<AreaCodeBean>>? {

        if (Api.interfaceapi == null) {//初始化域名信息
            getConfigAndInitPath()//初始化域名信息
        }
        return CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("getsmsconfig"))
                .setCacheType(1)
                .get()
                .doNet()
                .doResult<WanResponse<ArrayList<AreaCodeBean>>>()
    }


    /**
     * 验证账号信息
     */
    suspend fun checkIsAccount(account: String
    ): WanResponse<CheckAccountBean>? {

        if (Api.interfaceapi == null) {//初始化域名信息
            getConfigAndInitPath()//初始化域名信息
        }

        return CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("checkemailandmobile"))
                .add("code", account)
                .get()
                .doNet()
                .doResult<WanResponse<CheckAccountBean>>()
    }


    /**
     * 解析返回数据：加密的 data 先解密再转换，失败或状态异常时返回 null
     */
    private inline fun <reified T> WanResultResponse.doResult(): T? {
        // Any status other than 200 skips to the final return null.
        if (status == 200) {
            val jsonObject = JSON.parseObject(data)
            // A missing key defaults to -1. For example, the body {"status":0} gives isenc -1 and
            // is parsed as plain JSON, while a body with no status fails the check below.
            val isenc = if (jsonObject.containsKey("isenc")) jsonObject.getIntValue("isenc") else -1
            val resultStatus = if (jsonObject.containsKey("status")) jsonObject.getIntValue("status") else -1
            if (resultStatus == 0) {
                // An isenc below 1 means the body is unencrypted, so Gson reads the raw data
                // string directly.
                if (isenc < 1) {
                    KLog.e("doResult" + T::class.java)
                    return try {
                        // Because T is reified, the TypeToken keeps generic arguments such as
                        // ArrayList<AreaCodeBean> for Gson.
                        val type = object : TypeToken<T>() {}.type
                        KODE.GSONA.fromJson<T>(data, type)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                }
                // When isenc is 1 or more but the data field is empty, control falls through to
                // the data-null path below.
                val encData = jsonObject.getString("data")
                if (!TextUtils.isEmpty(encData)) {
                    // The "arsadata" marker is removed before decryption. The decrypted text is
                    // then parsed and put back under "data", so Gson sees plain JSON.
                    val decData = JNISecurity.jDec(encData.replace("arsadata", ""))
                    KLog.e(decData)
                    jsonObject["data"] = JSON.parse(decData)
                    return try {
                        val type = object : TypeToken<T>() {}.type
                        KODE.GSONA.fromJson<T>(jsonObject.toJSONString(), type)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                }
            }
            // This path is reached when the status is non-zero or the encrypted data is empty.
            // Clearing data means only the envelope fields are mapped.
            jsonObject["data"] = null
            return try {
                val type = object : TypeToken<T>() {}.type
                KODE.GSONA.fromJson<T>(jsonObject.toJSONString(), type)
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }
        // A non-200 status gives null, the same as a failed parse.
        return null
    }

}
