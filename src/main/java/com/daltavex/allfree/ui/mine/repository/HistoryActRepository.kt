/*
 * Fetches the signed-in user's record list and deletes reading history on the server. getApiList
 * returns null when nobody is signed in, loads the interface path if needed, posts token and uid
 * to getuserrecord, and parses the reply into a CollectionAndHistoryBean, returning null if
 * parsing fails. deleteHistory posts to deluserread in the background and does not wait for the
 * result.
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
import com.daltavex.allfree.model.HistoryBean
import com.socks.library.KLog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 *  历史Repository
 */
class HistoryActRepository : BaseRepository() {


    suspend fun getApiList(): CollectionAndHistoryBean? {
        // The non-null assertions on userInfo below rely on this check.
        if (App.INSTANCE.userInfo == null) {
            return null
        }
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }

        KLog.e("UserId:" + App.INSTANCE.userInfo?.uid)
        val response = CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("getuserrecord"))
                .addHeader("access-token", App.INSTANCE.userInfo!!.access_token)
                .add("myuid", App.INSTANCE.userInfo!!.uid)
                .add("autologo", "1").post().doNet()


        val data = response.data
        // 解析失败时返回 null
        var bean: CollectionAndHistoryBean? = null
        try {
            val type = object : TypeToken<CollectionAndHistoryBean>() {}.type
            bean = KODE.GSONA.fromJson<CollectionAndHistoryBean>(data, type)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        KLog.e("getApiList bean")
        return bean
    }

    fun deleteHistory(deleteList: List<HistoryBean>) {
        if (App.INSTANCE.userInfo == null || deleteList.isEmpty()) {
            return
        }
        val list = ArrayList<String>()
        for (bean in deleteList) {
            list.add(bean.comic_id)
        }
        // Runs on GlobalScope so the caller returns immediately; the comic_id field carries the id
        // only when exactly one item is selected, otherwise a single space.
        GlobalScope.launch {
            CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("deluserread"))
                    .addHeader("access-token", App.INSTANCE.userInfo?.access_token ?: "")
                    .add("myuid", App.INSTANCE.userInfo?.uid ?: "")
                    .add("comic_id", if (list.size == 1) list[0] else " ").post().doNet()
        }
    }


}
