/*
 * Records reading progress for one comic: a chapter and page position become a HistoryBean that is
 * inserted through the history DAO, after which an ACTION_UPDATE_HISTORY intent is posted to App's
 * dataIntent. When the user has an access token, the same progress is also posted to the
 * adduserread endpoint. comicBean should be set before saving; otherwise the record's comic fields
 * keep HistoryBean defaults and comic_id is sent empty. Lookups query the DAO on a background
 * coroutine and deliver results to callbacks on the main thread.
 */
package com.daltavex.allfree.ui.mine

import android.content.Intent
import com.canyinghao.canokhttp.CanOkHttp
import com.daltavex.allfree.App
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.ChapterBean
import com.daltavex.allfree.model.ComicDBean
import com.daltavex.allfree.model.HistoryBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 阅读记录类
 */
class HistoryHelper {
    var comicBean: ComicDBean? = null
    val dao = KODE.DBA.historyDao()
    /**
     * Read once when the helper is built, so a login or logout afterwards is not seen by
     * saveHistoryNet.
     */
    val userBean = App.INSTANCE.userInfo
    /**
     * Holds the last chapter saved so that repeated calls for an equal chapter are skipped.
     */
    var currentChapterBean: ChapterBean? = null

    fun saveHistoryLocalAndNet(chapterBean: ChapterBean?, position: Int, isClear: Boolean = false) {
        if (chapterBean == null) return
        // Clearing first lets a new page of the same chapter be saved; without isClear, only a
        // chapter change triggers a save.
        if (isClear) currentChapterBean = null
        if (currentChapterBean == chapterBean) return
        currentChapterBean = chapterBean

        // Runs in GlobalScope, so saves are not cancelled when the caller's screen goes away.
        GlobalScope.launch {

            saveHistoryLocal(chapterBean, position)
            saveHistoryNet(chapterBean, position)
        }
    }

    /**
     * 保存历史记录到本地
     */
    fun saveHistoryLocal(chapterBean: ChapterBean, position: Int) {
        val bean = chapterToHistory(chapterBean, position)

        GlobalScope.launch(Dispatchers.Main) {

            // Awaiting the insert ensures listeners of the intent see the new record.
            async { dao.insert(bean) }.await()

            App.INSTANCE.dataIntent.value = Intent("ACTION_UPDATE_HISTORY")
        }
    }

    /**
     * 保存历史记录到网络
     */
    fun saveHistoryNet(chapterBean: ChapterBean, position: Int) {
        // Without a token only the local save happens.
        if (userBean?.access_token == null) return

        GlobalScope.launch {
            val http = CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("adduserread"))
                .add("myuid", userBean.uid)
                .add("comic_id", comicBean?.comic_id ?: "")
                .add("chapter_id", chapterBean.chapter_id ?: "")
                .add("chapter_name", chapterBean.chapter_name ?: "")
                .add("chapter_page", position.toString())
                .addHeader("access-token", userBean.access_token)
                .post()

            http.doNet()
        }
    }

    private fun chapterToHistory(chapterBean: ChapterBean?, position: Int): HistoryBean {
        val bean = HistoryBean()
        comicBean?.run {
            bean.comic_id = comic_id ?: ""
            bean.comic_name = comic_name ?: ""
            // A missing update time is stored as 0.
            bean.update_time = update_time ?: 0L
            bean.last_chapter_id = lastchapter_id ?: ""
            bean.last_chapter_name = lastchapter_title ?: ""
            bean.cover_img = Utils.getCoverUrlById(comic_id ?: "")
        }

        bean.chapter_name = chapterBean?.chapter_name ?: ""
        bean.chapter_id = chapterBean?.chapter_id ?: ""
        // Stamped with the current epoch milliseconds on every save.
        bean.read_time = System.currentTimeMillis()
        bean.read_page = position
        return bean
    }

    /**
     * 根据comicId查找历史记录
     */
    fun findHistory(comicId: String, success: (HistoryBean?) -> Unit) {

        GlobalScope.launch {
            // Null when the comic has no history yet; the callback receives that null.
            val historyBean: HistoryBean? = dao.loadByComicId(comicId)

            withContext(Dispatchers.Main) { success(historyBean) }
        }

    }

    /**
     * 获取历史记录列表
     */
    fun getHistoryList(success: (List<HistoryBean>) -> Unit) {
        GlobalScope.launch {
            val historyList: List<HistoryBean> = dao.loadAll()

            withContext(Dispatchers.Main) { success(historyList) }
        }

    }
}
