/*
 * Fetches two paged notification lists for the logged-in user: unread notices, paged by a last_id
 * cursor, and comment and reply reminders, paged by page number. Both methods follow the same
 * path. They read the user from App, call getConfigAndInitPath when Api.interfaceapi is null, send
 * a GET through CanOkHttp with a bearer token, and parse the body with Gson.
 */
package com.daltavex.allfree.ui.mine.repository

import com.canyinghao.canokhttp.CanOkHttp
import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.App
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseRepository
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.model.NoticeCommentBean
import com.daltavex.allfree.model.NotificationBean
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.model.WanResultResponse

class NotificationActRepository:BaseRepository() {

    /**
     * 获取未读消息列表**/
    suspend fun getNoReadNoticeList(last_id:String?): WanResponse<List<NotificationBean>>?{
        val userBean = App.INSTANCE.userInfo

        // With no logged-in user no request is sent. The caller gets code -1 and an empty list,
        // which is distinct from null, the parse-failure result.
        if(userBean == null){return  WanResponse(-1,"", ArrayList())}

        // This check comes before the endpoint name is resolved, so the config call runs first
        // whenever Api.interfaceapi is still null.
        if(Api.interfaceapi == null){
            getConfigAndInitPath()
        }

        val  http = CanOkHttp.getInstance()
        http.url(Api.getUrlByinterfaceapi("getNoreadNoticeList"))
        http.addHeader("authorization","Bearer ${userBean.token}")
        http.add("pagesize","20")
        // last_id is passed as given, even when null, and the page size is fixed at 20.
        http.add("last_id",last_id)
        val response = http.get().doNet()
        // 解析失败时返回 null
        return try {
            // The TypeToken subclass keeps the generic type, so Gson builds NotificationBean
            // elements. Any Throwable while parsing yields null.
            KODE.GSONA.fromJson<WanResponse<List<NotificationBean>>>(response.data,object :TypeToken<WanResponse<List<NotificationBean>>>() {}.type)
        }catch (e:Throwable){
            e.printStackTrace()
            null
        }
    }



    /**
     * 获取评论和回复提醒**/
    suspend fun getCommentNotificationList(page:Int): WanResponse<List<NoticeCommentBean>>?{
        val userBean = App.INSTANCE.userInfo

        // When logged out, the list returned holds one empty NoticeCommentBean, so callers see
        // size 1, not 0.
        if(userBean == null){return  WanResponse(-1,"", arrayListOf(NoticeCommentBean()))}

        if(Api.interfaceapi == null){
            getConfigAndInitPath()
        }

        val  http = CanOkHttp.getInstance()
        http.url(Api.getUrlByinterfaceapi("getUserCommentReplyList"))
        http.addHeader("authorization","Bearer ${userBean.token}")
        // The page number is sent as text; for example, page 2 becomes "2".
        http.add("page","$page")
        http.add("size","20")
        val response = http.get().doNet()
        // 解析失败时返回 null
        return try {
            KODE.GSONA.fromJson<WanResponse<List<NoticeCommentBean>>>(response.data,object :TypeToken<WanResponse<List<NoticeCommentBean>>>() {}.type)
        }catch (e:Throwable){
            e.printStackTrace()
            null
        }
    }

}
