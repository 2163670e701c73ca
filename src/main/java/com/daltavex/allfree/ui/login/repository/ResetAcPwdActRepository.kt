/*
 * Sends account-related requests to a server: two ask the sendsms endpoint to send a code by
 * mobile or email, and one asks checkemailandmobile about an account string. Each method first
 * calls getConfigAndInitPath when Api.interfaceapi is null, so the URL built by
 * Api.getUrlByinterfaceapi has its base set. Each then sends the request through CanOkHttp, runs
 * doNet, and parses result.data with Gson into a WanResponse.
 */
package com.daltavex.allfree.ui.login.repository

import com.canyinghao.canokhttp.CanOkHttp
import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseRepository
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.model.CheckAccountBean
import com.daltavex.allfree.model.WanResponse
import java.lang.reflect.Type

class ResetAcPwdActRepository :BaseRepository() {
    /**
     * The phone and countryCode values go to the server unchanged, as the code and country
     * parameters of a POST.
     */
    suspend fun sendPhoneVCode(phone:String,countryCode:String): WanResponse<String>? {
        //如果接口api为空,先获取config做初始化
        if (Api.interfaceapi==null){
            getConfigAndInitPath()
        }
        //sendsms?type=mobile&code=<phone>&country=<countryCode>
        return CanOkHttp.getInstance().apply {
            url(Api.getUrlByinterfaceapi("sendsms"))
            add("type", "mobile")
            add("code",phone)
            add("country", countryCode)
            post()
        }.doNet().let {
            result ->
            //已经封装了dbo的解析 只要data转Bean
            val dataJson = result.data
            // If Gson throws, the stack trace is printed and null is returned, so callers get null
            // rather than an exception.
            try {
                // The anonymous TypeToken subclass keeps the String type argument, so Gson builds
                // WanResponse<String> and not a raw WanResponse.
                val type: Type = object : TypeToken<WanResponse<String>>() {}.type
                KODE.GSONA.fromJson<WanResponse<String>>(dataJson, type)
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }
    }

    suspend fun sendEmialVCode(email:String): WanResponse<String>? {
        //如果接口api为空,先获取config做初始化
        if (Api.interfaceapi==null){
            getConfigAndInitPath()
        }
        //sendsms?type=email&code=<email>&country=KR
        return CanOkHttp.getInstance().apply {
            url(Api.getUrlByinterfaceapi("sendsms"))
            add("type", "email")
            add("code",email)
            // For email requests the country parameter is always the fixed value "KR", whatever
            // the account is.
            add("country", "KR")
            post()
        }.doNet().let {
                result ->
            //已经封装了dbo的解析 只要data转Bean
            val dataJson = result.data
            try {
                val type: Type = object : TypeToken<WanResponse<String>>() {}.type
                KODE.GSONA.fromJson<WanResponse<String>>(dataJson, type)
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * Unlike the two send methods, this one uses GET, and its data is parsed into
     * CheckAccountBean.
     */
    suspend fun checkIsAccount(account:String): WanResponse<CheckAccountBean>? {
        //如果接口api为空,先获取config做初始化
        if (Api.interfaceapi==null){
            getConfigAndInitPath()
        }
        //checkemailandmobile?code=<account>
        return CanOkHttp.getInstance().apply {
            url(Api.getUrlByinterfaceapi("checkemailandmobile"))
            add("code",account)
            get()
        }.doNet().let {
                result ->
            //已经封装了dbo的解析 只要data转Bean
            val dataJson = result.data
            try {
                // This is the same TypeToken pattern as above, here keeping CheckAccountBean as
                // the type argument.
                val type: Type = object : TypeToken<WanResponse<CheckAccountBean>>() {}.type
                KODE.GSONA.fromJson<WanResponse<CheckAccountBean>>(dataJson, type)
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }
    }
}
