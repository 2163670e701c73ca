/*
 * Fetches the signed-in user's record list from the server and asks the server to drop followed
 * comics. getApiList posts the user's token and uid to the getuserrecord endpoint, loading the
 * interface path first if it is unset, and parses the reply into a CollectionAndHistoryBean.
 * deleteFocus gathers the chosen comic ids into one comma-joined JSON field and sends a dels
 * action in the background without waiting.
 */
package com.daltavex.allfree.ui.mine.repository

import com.google.gson.reflect.TypeToken
import com.canyinghao.canokhttp.CanOkHttp
import com.daltavex.allfree.App
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseRepository
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.model.CollectionAndHistoryBean
import com.daltavex.allfree.model.FocusBean
import com.socks.library.KLog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 *  关注Repository
 */
class FocusRepository : BaseRepository() {


    suspend fun getApiList(): CollectionAndHistoryBean? {
        if (App.INSTANCE.userInfo == null) {
            return null
        }
        // The endpoint URL is built from Api.interfaceapi, so the config is loaded first when that
        // path is still null.
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }

        val response = CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("getuserrecord"))
                .addHeader("access-token", App.INSTANCE.userInfo!!.access_token)
                .add("myuid", App.INSTANCE.userInfo!!.uid)
                .add("autologo", "1").post().doNet()

        KLog.e(response.toString())

        val data = response.data
        // 解析失败时返回 null
        var bean: CollectionAndHistoryBean? = null
        // A missing or malformed body yields null rather than an exception, the same result a
        // signed-out user gets.
        try {
            val type = object : TypeToken<CollectionAndHistoryBean>() {}.type
            bean = KODE.GSONA.fromJson<CollectionAndHistoryBean>(data, type)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        KLog.e("getApiList bean")
        return bean

    }

    fun deleteFocus(deleteList: List<FocusBean>) {
        if (App.INSTANCE.userInfo == null || deleteList.isEmpty()) {
            return
        }
        val list = ArrayList<String>()
        for (bean in deleteList) {
            list.add(bean.comic_id)
        }
        // Fire-and-forget: the caller returns at once and the response is ignored; the token falls
        // back to an empty string if the user signs out before the coroutine runs.
        GlobalScope.launch {
            CanOkHttp.getInstance().setApplicationJson(true).url(Api.getUrlByinterfaceapi("setusercollect"))
                    .addHeader("access-token", App.INSTANCE.userInfo?.access_token ?: "")
                    .addJSON("comic_id_list", joinComicIds(list))
                    .add("action", "dels").post().doNet()
        }
    }

    /**
     * Joins ids with commas and no trailing comma, e.g. ["12","34"] gives "12,34"; an empty list
     * gives an empty string.
     */
    private fun joinComicIds(list: List<String>): String {
        val sb = StringBuilder()
        val size = list.size
        for (i in 0 until size) {
            sb.append(if (i == size - 1) list[i] else list[i] + ",")
        }
        return sb.toString()
    }


}
