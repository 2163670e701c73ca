package com.daltavex.allfree.ui.mine.repository

import com.canyinghao.canokhttp.CanOkHttp
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseRepository
import com.daltavex.allfree.ext.doResult
import com.daltavex.allfree.model.UserFeedBackNewBean
import com.daltavex.allfree.model.WanResponse

/**
 * @Description 用户反馈更多界面Repository
 */
class UserFeedBackNewMoreActRepository : BaseRepository() {

    /**
     * The help-centre questions of one category; [type] is the category title the footer passes
     * ("账户充值", "日常操作", "其它问题").
     */
    suspend fun getApiList(type: String): WanResponse<List<UserFeedBackNewBean>>? {
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }
        return CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi(Api.GET_HELP_CENTER_LIST))
            .add("type", type)
            .get()
            .doResult<WanResponse<List<UserFeedBackNewBean>>>()
    }
}
