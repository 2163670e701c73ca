/*
 * Sends user feedback and fetches an upload token for feedback images. Both methods follow the
 * same path. They return code -1 when no user is logged in and call getConfigAndInitPath if
 * Api.interfaceapi is null. They then build a CanOkHttp request with timeouts of 30, a bearer
 * token and a named endpoint, and parse the reply with Gson. Any parse failure gives null.
 */
package com.daltavex.allfree.ui.mine.repository

import com.canyinghao.canokhttp.CanOkHttp
import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.App
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseRepository
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.model.ImageAuthBean
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.model.WanResultResponse

class UserFeedBackActRepository:BaseRepository() {

    /**发送意见反馈**/
    suspend fun setUserFeedBack(usermessage:String?,contact:String?,screen:String?): WanResponse<String>? {

        val userBean = App.INSTANCE.userInfo

        // When logged out, the result is code -1 with an empty string, and nothing is sent.
        if(userBean == null){ return WanResponse(-1,"","") }

        if(Api.interfaceapi == null){
            getConfigAndInitPath()
        }

        // All three timeouts are set to 30 for this request only, before the URL is added.
        val  http = CanOkHttp.getInstance()
            .setConnectTimeout(30)
            .setReadTimeout(30)
            .setWriteTimeout(30)
        http.url(Api.getUrlByinterfaceapi("feedback_send"))
        http.addHeader("authorization","Bearer ${userBean.token}")
        // usermessage, contact and screen are passed through unchanged, including null.
        http.add("usermessage",usermessage)
        http.add("contact",contact)
        // lineip, refer and isvip are fixed values. isvip is always "0", whatever the user's
        // status.
        http.add("lineip","http://www.comics.example/page/7.html?from=app")
        http.add("refer","http://app.reader.example/107165/7.html")
        http.add("isvip","0")
        http.add("screen",screen)
        // The local time goes out as epoch milliseconds in decimal text, sent in the POST.
        http.add("localtime",""+System.currentTimeMillis())
        val response = http.post().doNet()
        // 解析失败时返回 null
        return try {
            KODE.GSONA.fromJson<WanResponse<String>>(response.data,object :TypeToken<WanResponse<String>>() {}.type)
        }catch (e:Throwable){
            e.printStackTrace()
            null
        }

    }

    /**获取反馈图片的token**/
    suspend fun getUpToken():WanResponse<ImageAuthBean>?{

        val userBean = App.INSTANCE.userInfo

        // When logged out, the result is code -1 with an empty ImageAuthBean rather than null.
        if(userBean == null){ return WanResponse(-1,"",ImageAuthBean()) }

        if(Api.interfaceapi == null){
            getConfigAndInitPath()
        }

        val  http = CanOkHttp.getInstance()
                .setConnectTimeout(30)
                .setReadTimeout(30)
                .setWriteTimeout(30)
        http.url(Api.getUrlByinterfaceapi("getfeedbackimagetoken"))
        http.addHeader("authorization","Bearer ${userBean.token}")
        val response = http.get().doNet()
        // 解析失败时返回 null
        return try {
            // The TypeToken keeps ImageAuthBean as the data type. Malformed JSON gives null.
            KODE.GSONA.fromJson<WanResponse<ImageAuthBean>>(response.data,object :TypeToken<WanResponse<ImageAuthBean>>() {}.type)
        }catch (e:Throwable){
            e.printStackTrace()
            null
        }
    }


}
