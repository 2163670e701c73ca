/*
 * Wraps three login calls: asking for an SMS code for a phone, trading a platform token for a user
 * token, and binding a phone to the code it received. Each call builds a CanOkHttp request for an
 * endpoint named through Api.getUrlByinterfaceapi, suspends in doNet and parses the body. A parse
 * failure yields null rather than an exception. The token call also reads the body's status and
 * isenc flags, and sends a marked payload through JNISecurity.jDec before Gson parses it.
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
import com.daltavex.allfree.model.WanResultResponse
import com.daltavex.allfree.utils.InfoUtils
import com.socks.library.KLog
import java.lang.reflect.Type

class VCodeActRepository  :BaseRepository() {

    /**
     * When imageCode is given, fastjson serializes it into imgCode; otherwise an empty string is
     * sent. Returns null when the response data cannot be parsed as a ResultBean.
     */
    suspend fun sendPhoneCode(phone: String, imageCode: ImageCode? = null,countryCode:String=""): ResultBean? {
        var code=""
        if (imageCode!=null){
            code=JSON.toJSONString(imageCode)
        }
        val okHttp = CanOkHttp.getInstance()
                .url(Api.getUrlByinterfaceapi("sendsms"))
                .setCacheType(0)
                .addHeader("x-bundle-id", "com.daltavex.allfree")
                .add("mobile", phone)
                .add("service","qmmh")
                .add("countryCode", countryCode)
                .add("imgCode",code)
                .add("refresh","0")
                .post()
        val response = okHttp.post().doNet()
        return try {
            JSON.parseObject(response.data, ResultBean::class.java)
        }catch (e:Exception){
            null
        }
    }

    suspend fun getApiUserToken(platform:String,token:String): WanResponse<UserTokenBean>? {
        var type:Type
        val response=CanOkHttp.getInstance()
                .url(Api.getUrlByinterfaceapi("getusertoken"))
                .add("token",token)
                .add("type",platform)
                .add("device", InfoUtils.getDeviceId())
        // Only the "mobile_token" platform gets the extra sub_type parameter; other platforms send
        // token, type and device alone.
        if ("mobile_token"==platform){
            response.add("sub_type", "umeng")
        }
        val result = response.get().doNet()
        // Only HTTP 200 reaches parsing; any other status returns null without reading the body.
        return if (result.status == 200) {
            val data = JSON.parseObject(result.data)
            // A missing key defaults to -1. A body without status therefore takes the non-zero
            // branch, and a body without isenc is parsed as plain JSON.
            val isenc = if (data.containsKey("isenc")) data.getIntValue("isenc") else  -1;
            val status = if (data.containsKey("status")) data.getIntValue("status") else  -1;
            if (status==0){
                // isenc of 0 or -1 means the raw body is parsed as is. For example, isenc=1 with
                // status=0 goes to the decoding branch.
                if (isenc<1){
                    KLog.  e("doResult${WanResponse::class.java}")
                    type =object : TypeToken<WanResponse<UserTokenBean?>>() {}.type
                    try {
                        KODE.GSONA.fromJson<WanResponse<UserTokenBean>>(result.data, type)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                }else{
                    val sign = data.getString("data")
                    if (!TextUtils.isEmpty(sign)) {
                        // encrypted payload: strip the marker, decrypt and parse it back into "data"
                        var dsr=  JNISecurity.jDec(sign.replace("arsadata", ""))
                        KLog.  e(dsr)
                        // The decoded text is parsed back into a JSON tree, so the rebuilt body
                        // carries an object under "data" rather than a quoted string.
                        data.put("data",JSON.parse(dsr))
                        type =object : TypeToken<WanResponse<UserTokenBean?>>() {}.type
                        try {
                            KODE.GSONA.fromJson<WanResponse<UserTokenBean>>(data.toJSONString(), type)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }
                    } else {
                        // An empty data string becomes null, so Gson yields a response with no
                        // UserTokenBean instead of trying to map "" onto it.
                        data.put("data",null)
                        type =object : TypeToken<WanResponse<UserTokenBean?>>() {}.type
                        try {
                            KODE.GSONA.fromJson<WanResponse<UserTokenBean>>(data.toJSONString(), type)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }
                    }
                }
            }else{
                // For a non-zero status the payload is dropped, but status and the other top-level
                // fields are kept for the caller to inspect.
                data.put("data",null)
                type =object : TypeToken<WanResponse<UserTokenBean?>>() {}.type
                try {
                    KODE.GSONA.fromJson<WanResponse<UserTokenBean>>(data.toJSONString(), type)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
            }

        } else
            null
    }




    suspend fun validateCode(phone: String, vcode: String): ResultBean? {
        // When Api.interfaceapi is still null, getConfigAndInitPath runs first, before the URL
        // lookup below.
        if (Api.interfaceapi==null){
            getConfigAndInitPath()
        }
        val response = CanOkHttp.getInstance()
                .url(Api.getUrlByinterfaceapi("mobilebind"))
                .add("mobile", phone)
                .add("vcode", vcode)
                .post().doNet()
        // Returns null when the bind response data cannot be parsed as a ResultBean.
        return try {
            JSON.parseObject(response.data, ResultBean::class.java)
        }catch (e:Exception){
            null
        }
    }



}
