/*
 * Exchanges a platform login token for an app user token and requests SMS verification codes, both
 * over CanOkHttp requests run through doNet. Each method first loads the API configuration from
 * BaseRepository when Api.interfaceapi is still null, because the endpoint URLs are built from it.
 * getApiUserToken checks the body's status and isenc flags with fastjson. When needed it decrypts
 * the data field, then re-serializes the body and maps it with KODE.GSONA into
 * WanResponse<UserTokenBean>. sendPhoneCode maps the body directly into ResultBean.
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
import com.daltavex.allfree.model.ImageCode
import com.daltavex.allfree.model.ResultBean
import com.daltavex.allfree.model.UserTokenBean
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.utils.InfoUtils
import com.socks.library.KLog

class LoginActRepository : BaseRepository() {
    suspend fun getApiUserToken(platform:String,token: String): WanResponse<UserTokenBean>? {
        if(Api.interfaceapi == null)
            getConfigAndInitPath()
        var canOkHttp = CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("getusertoken"))
            .add("token", token)
            .add("type", platform)
            .add("device",InfoUtils.getDeviceId())
        // sub_type is only added for the "mobile_token" platform; any other platform sends just
        // token, type and device.
        if("mobile_token" == platform){
            canOkHttp.add("sub_type","umeng")
        }
        var response=  canOkHttp
            .get()
            .doNet()
        // Any other status skips parsing and falls through to return null.
        if(response.status == 200){
            val jobs = JSON.parseObject(response.data)

            // Missing keys become -1, so an absent status never counts as success and an absent
            // isenc counts as plain, since -1 < 1.
            val isenc = if(jobs.containsKey("isenc")) jobs.getIntValue("isenc") else -1
            val code = if(jobs.containsKey("status")) jobs.getIntValue("status") else -1
            if(code == 0){
                if(isenc < 1){
                    KLog.e("doResult${WanResponse::class.java.toString()}")
                    val gson = KODE.GSONA
                    val s = response.data
                    return try {
                        // The anonymous TypeToken keeps the generic argument, so Gson builds
                        // UserTokenBean inside WanResponse instead of a raw map.
                        val type = object : TypeToken<WanResponse<UserTokenBean>>() {}.type
                        gson.fromJson<WanResponse<UserTokenBean>>(s, type)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                }else{
                    val data = jobs.getString("data")
                    // With isenc set but empty data, control drops to the generic path below,
                    // which clears data.
                    if(!TextUtils.isEmpty(data)){
                        // encrypted payload: strip the marker and decrypt natively
                        val decryp = JNISecurity.jDec(data.replace("arsadata",""))
                        KLog.e(decryp)
                        // Parsing the decrypted text back into a JSON value makes Gson see an
                        // object for data, not a quoted string.
                        jobs.put("data",JSON.parse(decryp))
                        val gson = KODE.GSONA
                        val s = jobs.toJSONString()
                        return try {
                            val type = object : TypeToken<WanResponse<UserTokenBean>>() {}.type
                            gson.fromJson<WanResponse<UserTokenBean>>(s, type)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }
                    }

                }
            }
            // Reached when status is not 0 (for example 3), or when the response is encrypted but
            // its data is empty. The caller still gets status and message fields, but data is
            // null.
            jobs.put("data",null)
            val gson = KODE.GSONA
            val s = jobs.toJSONString()
            return try {
                val type = object : TypeToken<WanResponse<UserTokenBean>>() {}.type
                gson.fromJson<WanResponse<UserTokenBean>>(s, type)
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }
        return null
    }

    suspend fun sendPhoneCode(phone: String, imageCode: ImageCode? = null, countryCode: String = ""): ResultBean? {
        if(Api.interfaceapi == null)
            getConfigAndInitPath()
        // When imageCode is null, an empty string is sent as imgCode.
        val img = if(imageCode != null) JSON.toJSONString(imageCode) else ""
        var response= CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("sendsms"))
            .setCacheType(0)
            .addHeader("x-bundle-id", "com.daltavex.allfree")
            .add("mobile",phone)
            .add("service", "qmmh")
            .add("countryCode",countryCode)
            .add("imgCode", img)
            .add("refresh","0")
            .post()
            .post()
            .doNet()
        // Unlike getApiUserToken, the HTTP status isn't checked; a body that fastjson cannot map
        // yields null.
        try {
            return JSON.parseObject(response.data,ResultBean::class.java)
        }catch (ex:Exception){
            return null
        }
    }


}
