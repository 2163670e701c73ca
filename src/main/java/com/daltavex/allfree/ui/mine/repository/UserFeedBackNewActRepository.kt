package com.daltavex.allfree.ui.mine.repository

import com.canyinghao.canokhttp.CanOkHttp
import com.daltavex.allfree.App
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseRepository
import com.daltavex.allfree.ext.doResult
import com.daltavex.allfree.model.UserFeedBackNewBean
import com.daltavex.allfree.model.WanResponse

/**
 * @Description 帮助反馈界面Repository
 */
class UserFeedBackNewActRepository : BaseRepository() {

    /**
     * Unread counts of the user's messages; the help page reads only [feedback], the number of
     * support replies not yet seen.
     */
    data class MsgUnReadBean(var feedback: Int = 0)

    /** 常见问题列表 */
    suspend fun getHotFeedbackList(): WanResponse<List<UserFeedBackNewBean>>? {
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }
        return CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi(Api.GET_HOT_FEEDBACK))
            .get()
            .doResult<WanResponse<List<UserFeedBackNewBean>>>()
    }

    /**
     * Without a logged-in user nothing is asked and status -1 is returned, because the count
     * belongs to the user's access token.
     */
    suspend fun getMsgUnRead(): WanResponse<MsgUnReadBean>? {
        val userInfo = App.INSTANCE.dataUserBean.value ?: return WanResponse(-1, "", null)
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }
        return CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi(Api.GET_NEW_NO_READ_NOTICE_NUM))
            .addHeader("access-token", userInfo.access_token)
            .get()
            .doResult<WanResponse<MsgUnReadBean>>()
    }
}
