/*
 * Keeps the user's followed comics in step between the "setusercollect" server endpoint and the
 * local focus table. Every method runs its work in a GlobalScope coroutine and hands the outcome
 * to callbacks on the main thread. Reads go straight to the table. Add and delete first need a
 * stored user, then post the action with the user's token and uid and parse the reply. Only a
 * reply with a true status changes the table, calls success and publishes an ACTION_UPDATE_FOCUS
 * intent; anything else calls fail.
 */
package com.daltavex.allfree.ui.mine

import android.content.Intent
import com.canyinghao.canokhttp.CanOkHttp
import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.App
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.ComicDBean
import com.daltavex.allfree.model.FocusBean
import com.daltavex.allfree.model.PostResultBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FocusHelper {

    /**
     * Table access shared by all four methods.
     */
    val dao = KODE.DBA.focusDao()

    /**
     * Read once, when the helper is built, so a later login is not seen by this instance; while it
     * is null, add and delete fail at once.
     */
    val userBean = App.INSTANCE.userInfo

    fun getFocusList(success: (List<FocusBean>) -> Unit) {

        GlobalScope.launch {
            // The query runs off the main thread, and the callback is switched back to Main so
            // callers can touch views in it.
            val list = dao.loadAll()
            withContext(Dispatchers.Main) {
                success(list)
            }
        }
    }

    fun findFocus(comic_id: String, success: (FocusBean?) -> Unit) {
        GlobalScope.launch {
            // The callback receives null when no row has this comic_id.
            val focusBean = dao.loadByComicId(comic_id)
            withContext(Dispatchers.Main) {
                success(focusBean)
            }
        }
    }

    fun deleteFocus(bean: ComicDBean, success: () -> Unit, fail: () -> Unit) {
        // With no user, fail runs at once on the caller's thread and no request is sent.
        if (userBean == null) {
            fail()
            return
        }
        GlobalScope.launch {
            // A null comic_id is sent as an empty string and is also used as the delete key.
            val response = CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("setusercollect"))
                .addHeader("access-token", userBean.access_token)
                .add("myuid", userBean.uid)
                .add("comic_id", bean.comic_id ?: "")
                .add("action", "del")
                .post()
                .doNet().data
            // A response that cannot be parsed counts as a failure
            val result: PostResultBean? = try {
                KODE.GSONA.fromJson<PostResultBean>(response, object : TypeToken<PostResultBean>() {}.type)
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
            // The local row is removed only when the server confirms the delete.
            if (result != null && result.status) {
                dao.deleteByComicId(bean.comic_id ?: "")
            }
            withContext(Dispatchers.Main) {
                if (result != null && result.status) {
                    success()
                    // Set after success so observers of dataIntent hear of the removal, with act
                    // "delete" and the comic id.
                    App.INSTANCE.dataIntent.value =
                        Intent("ACTION_UPDATE_FOCUS").putExtra("act", "delete").putExtra("comic_id", bean.comic_id)
                } else {
                    fail()
                }
            }
        }
    }

    fun addFocus(bean: ComicDBean, success: () -> Unit, fail: () -> Unit) {
        if (userBean == null) {
            fail()
            return
        }

        GlobalScope.launch {
            val response = CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("setusercollect"))
                .addHeader("access-token", userBean.access_token)
                .add("myuid", userBean.uid)
                .add("comic_id", bean.comic_id ?: "")
                .add("action", "add")
                .post()
                .doNet().data

            // A response that cannot be parsed counts as a failure
            val result: PostResultBean? = try {
                KODE.GSONA.fromJson<PostResultBean>(response, object : TypeToken<PostResultBean>() {}.type)
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }

            // The row is built from the comic bean whether or not the add succeeded; null text
            // fields become empty strings, and the cover URL is derived from the comic id.
            val focusBean = FocusBean()
            focusBean.comic_id = bean.comic_id ?: ""
            focusBean.comic_name = bean.comic_name ?: ""
            focusBean.collect_time = System.currentTimeMillis()
            focusBean.update_time = bean.update_time
            focusBean.chapter_id = bean.lastchapter_id ?: ""
            focusBean.last_chapter_name = bean.lastchapter_title ?: ""
            focusBean.cover_img = Utils.getCoverUrlById(bean.comic_id ?: "")
            focusBean.collect_time = System.currentTimeMillis()
            // The row is stored only when the server confirms the add.
            if (result != null && result.status) {
                dao.insert(focusBean)
            }
            withContext(Dispatchers.Main) {
                if (result != null && result.status) {
                    success()
                    // Observers of dataIntent get act "add" and the comic id, matching the delete
                    // case.
                    App.INSTANCE.dataIntent.value =
                        Intent("ACTION_UPDATE_FOCUS").putExtra("act", "add").putExtra("comic_id", bean.comic_id)
                } else {
                    fail()
                }
            }
        }
    }
}
