/*
 * Sets a password and fetches the user profile, both authorized by a bearer token. Each method
 * loads configuration if needed, sends its request, and maps the body with Gson into WanResponse,
 * returning null on parse failure. getUserInfo also hands its result to saveDbUserInfo before
 * returning.
 */
package com.daltavex.allfree.ui.login.repository

import com.canyinghao.canokhttp.CanOkHttp
import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseRepository
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.model.WanResponse

class RegisterSetPwdActRepository : BaseRepository() {
    suspend fun setPwd(pwd: String, token: String): WanResponse<String>? {
        if(Api.interfaceapi == null)
            getConfigAndInitPath()
        var response=  CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("setuserpassword"))
            .addHeader("authorization","Bearer ${token}")
            .add("password", pwd)
            .post()
            .doNet()
        // The HTTP status is not checked; whatever body came back is parsed.
        val gson = KODE.GSONA
        val s = response.data
        return try {
            val type = object : TypeToken<WanResponse<String>>() {}.type
            gson.fromJson<WanResponse<String>>(s, type)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    suspend fun getUserInfo(token: String): WanResponse<UserBean>? {
        if(Api.interfaceapi == null)
            getConfigAndInitPath()
        var response=  CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("getuserinfobytoken"))
            .addHeader("authorization","Bearer ${token}")
            .get()
            .doNet()
        val gson = KODE.GSONA
        val s = response.data
        val mWan = try {
            val type = object : TypeToken<WanResponse<UserBean>>() {}.type
            gson.fromJson<WanResponse<UserBean>>(s, type)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
        // saveDbUserInfo runs even when parsing failed, so it receives the same possibly null mWan
        // that is returned.
        saveDbUserInfo(token, mWan)
        return mWan
    }
}
