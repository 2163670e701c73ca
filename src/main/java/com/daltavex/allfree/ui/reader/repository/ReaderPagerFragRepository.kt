/*
 * Fetches comic details, chapter image lists, danmaku (barrage) messages and the hot-search list
 * from the app's API, posts new danmaku, and saves reading history to the local database. Each
 * network method builds its request with CanOkHttp, runs it through doNet, and then decodes the
 * response in the same way. It reads the body with fastjson, checks the "status" and "isenc"
 * fields, decrypts "data" through JNISecurity.jDec when needed, and deserializes the result with
 * Gson into a typed WanResponse or WanMsgResponse. Every failure, whether a non-200 status or a
 * Gson exception, ends in a null return instead of a thrown error.
 */
package com.daltavex.allfree.ui.reader.repository

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.canyinghao.canokhttp.CanOkHttp
import com.google.gson.reflect.TypeToken
import com.daltavex.JNISecurity
import com.daltavex.allfree.App
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseRepository
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.model.BarrageBean
import com.daltavex.allfree.model.ChapterBean
import com.daltavex.allfree.model.ComicDBean
import com.daltavex.allfree.model.HotSearchBean
import com.daltavex.allfree.model.ReadBean
import com.daltavex.allfree.model.ReadHistoryBean
import com.daltavex.allfree.model.WanMsgResponse
import com.daltavex.allfree.model.WanResponse
import com.socks.library.KLog

/**
 * Holds no state of its own; it reads the shared Api endpoint table and App.INSTANCE.userInfo, and
 * any BaseRepository state reached through getConfigAndInitPath.
 */
class ReaderPagerFragRepository : BaseRepository() {

    /**
     * Returns null on transport or parse failure, so callers must tell a null result apart from a
     * response whose status is non-zero and whose data is null.
     */
    suspend fun getComicBean(comicId: String): WanResponse<ComicDBean>? {
        // Loads the endpoint configuration on first use, so that getUrlByinterfaceapi can resolve
        // "getcomicdata"; getBarrage and sendBarrage skip this step and depend on an earlier call
        // having done it.
        if (Api.interfaceapi == null) getConfigAndInitPath()
        val http = CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("getcomicdata"))
            .add("comic_id", comicId).get()
        val response = http.doNet()

        if (response.status == 200) {
            val jo = JSON.parseObject(response.data)
            // A missing "isenc" becomes -1, and a missing "status" becomes -1; the first counts as
            // unencrypted and the second as a non-zero status.
            val isenc = if (jo.containsKey("isenc")) jo.getIntValue("isenc") else -1
            val subStatus = if (jo.containsKey("status")) jo.getIntValue("status") else -1

            if (subStatus == 0) {
                // With status 0 and an isenc of 0 or less, the original body string goes straight
                // to Gson, and the fastjson object is used only for the two checks.
                if (isenc <= 0) {
                    KLog.e("doResult" + WanResponse::class.java)
                    try {
                        // The anonymous TypeToken subclass keeps the generic argument, ComicDBean,
                        // at runtime; a plain WanResponse class would leave "data" as untyped
                        // maps.
                        return KODE.GSONA.fromJson(response.data, object : TypeToken<WanResponse<ComicDBean>>() {}.type)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    return null
                }
                val data = jo.getString("data")
                // If isenc is positive but "data" is empty, this block is skipped and control
                // falls through to the data-nulling path below.
                if (!TextUtils.isEmpty(data)) {
                    // encrypted payload: strip the marker and decrypt natively
                    val newData = JNISecurity.jDec(data.replace("arsadata", ""))
                    KLog.e(newData)
                    // The decrypted text is parsed back into a JSON tree before it is stored, so
                    // that toJSONString emits "data" as an object or array and not as a quoted
                    // string that Gson would fail to map.
                    jo["data"] = JSON.parse(newData)
                    try {
                        return KODE.GSONA.fromJson(jo.toJSONString(), object : TypeToken<WanResponse<ComicDBean>>() {}.type)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    return null
                }
            }
            // This is reached for any non-zero status, or for status 0 with encryption flagged but
            // no data. The envelope fields such as status still parse, but data is forced to null;
            // for example, {"status":1,"isenc":1,"data":"x"} becomes a response with data null.
            jo["data"] = null
            try {
                return KODE.GSONA.fromJson(jo.toJSONString(), object : TypeToken<WanResponse<ComicDBean>>() {}.type)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return null
        }
        return null
    }

    /**
     * Sends the access token when a user is logged in and an empty header otherwise; quality
     * defaults to "middle".
     */
    suspend fun getChapterImageList(
        comicId: String,
        chapterId: String,
        quality: String = "middle"
    ): WanResponse<List<String?>>? {
        if (Api.interfaceapi == null) getConfigAndInitPath()
        val http = CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("getchapterdata"))
            .add("comic_id", comicId)
            .add("chapter_id", chapterId)
            .add("quality", quality)
            .addHeader("access-token", App.INSTANCE.userInfo?.access_token ?: "")
            .get()
        val response = http.doNet()
        if (response.status == 200) {
            val jo = JSON.parseObject(response.data)
            val isenc = if (jo.containsKey("isenc")) jo.getIntValue("isenc") else -1
            val subStatus = if (jo.containsKey("status")) jo.getIntValue("status") else -1
            if (subStatus == 0) {
                if (isenc <= 0) {
                    KLog.e("doResult" + WanResponse::class.java)
                    try {
                        // The declared return type is List<String?> while the token uses
                        // List<String>; Gson produces the same list either way.
                        return KODE.GSONA.fromJson(response.data, object : TypeToken<WanResponse<List<String>>>() {}.type)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    return null
                }
                val data = jo.getString("data")
                if (!TextUtils.isEmpty(data)) {
                    // encrypted payload: strip the marker and decrypt natively
                    val newData = JNISecurity.jDec(data.replace("arsadata", ""))
                    KLog.e(newData)
                    jo["data"] = JSON.parse(newData)
                    try {
                        return KODE.GSONA.fromJson(jo.toJSONString(), object : TypeToken<WanResponse<List<String>>>() {}.type)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    return null
                }
            }
            jo["data"] = null
            try {
                return KODE.GSONA.fromJson(jo.toJSONString(), object : TypeToken<WanResponse<List<String>>>() {}.type)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return null
        }
        return null
    }

    /**
     * Returns null at once when no user is logged in, before any request is made.
     */
    suspend fun getBarrage(
        comicId: String,
        chapterId: String,
        size: Int
    ): WanResponse<List<BarrageBean>>? {
        val userInfo = App.INSTANCE.userInfo ?: return null
        val http = CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("receive_danmu"))
            .addHeader("access-token", userInfo.access_token)
            .add("comic_id", comicId)
            .add("sourceId", "${comicId}_${chapterId}")
            .add("order", "2")
            .add("startPageId", size.toString())
            .add("endPageId", "1")
            .add("chapter_id", chapterId)
            .get()
        val response = http.doNet()
        if (response.status == 200) {
            val jo = JSON.parseObject(response.data)
            val isenc = if (jo.containsKey("isenc")) jo.getIntValue("isenc") else -1
            val subStatus = if (jo.containsKey("status")) jo.getIntValue("status") else -1
            if (subStatus == 0) {
                if (isenc <= 0) {
                    KLog.e("doResult" + WanResponse::class.java)
                    try {
                        return KODE.GSONA.fromJson(response.data, object : TypeToken<WanResponse<List<BarrageBean>>>() {}.type)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    return null
                }
                val data = jo.getString("data")
                if (!TextUtils.isEmpty(data)) {
                    // encrypted payload: strip the marker and decrypt natively
                    val newData = JNISecurity.jDec(data.replace("arsadata", ""))
                    KLog.e(newData)
                    jo["data"] = JSON.parse(newData)
                    try {
                        return KODE.GSONA.fromJson(jo.toJSONString(), object : TypeToken<WanResponse<List<BarrageBean>>>() {}.type)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    return null
                }
            }
            jo["data"] = null
            try {
                return KODE.GSONA.fromJson(jo.toJSONString(), object : TypeToken<WanResponse<List<BarrageBean>>>() {}.type)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return null
        }
        return null
    }

    /**
     * Posts a danmaku message for the page in readBean and returns the server's reply, decoded in
     * the same way as the GET methods but into WanMsgResponse.
     */
    suspend fun sendBarrage(readBean :ReadBean, content :String): WanMsgResponse<String>? {
        val userInfo = App.INSTANCE.userInfo ?: return null
        val http = CanOkHttp.getInstance().setApplicationJson(true).url(Api.getUrlByinterfaceapi("send_danmu"))
            .addHeader("access-token", userInfo.access_token)
            .add("sourceId", "${readBean.comicId}_${readBean.chapter_id}")
            .add("pageId", (readBean.itemPosition+1).toString())
            .add("timeStamp", System.currentTimeMillis().toString())
            .add("fontColor", "ffffff")
            .add("uId", userInfo.uid)
            .add("isVIP", "0")
            .add("msg", content)
            .post(2)
        val response = http.doNet()

        if (response.status == 200) {
            val jo = JSON.parseObject(response.data)
            val isenc = if (jo.containsKey("isenc")) jo.getIntValue("isenc") else -1
            val subStatus = if (jo.containsKey("status")) jo.getIntValue("status") else -1
            if (subStatus == 0) {
                if (isenc <= 0) {
                    KLog.e("doResult" + WanMsgResponse::class.java)
                    try {
                        return KODE.GSONA.fromJson(response.data, object : TypeToken<WanMsgResponse<String>>() {}.type)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    return null
                }
                val data = jo.getString("data")
                if (!TextUtils.isEmpty(data)) {
                    // encrypted payload: strip the marker and decrypt natively
                    val newData = JNISecurity.jDec(data.replace("arsadata", ""))
                    KLog.e(newData)
                    jo["data"] = JSON.parse(newData)
                    try {
                        return KODE.GSONA.fromJson(jo.toJSONString(), object : TypeToken<WanMsgResponse<String>>() {}.type)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    return null
                }
            }
            jo["data"] = null
            try {
                return KODE.GSONA.fromJson(jo.toJSONString(), object : TypeToken<WanMsgResponse<String>>() {}.type)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return null
        }
        return null
    }


    /**
     * Not a suspend function, so the Room-style insert runs on the caller's thread. Both
     * chapter_id and chapter_name are asserted non-null and throw a NullPointerException if either
     * is missing.
     */
    fun saveReadHistory(item: ChapterBean, read_page: Int, comic_id: String) {
        val bean = ReadHistoryBean(
            item.chapter_id!!,
            comic_id,
            item.chapter_name!!,
            System.currentTimeMillis() / 1000,
            read_page,
            true
        )
        KODE.DBA.readHistoryDao().insert(bean)
    }

    /**
     * Sends no parameters and no token; it uses the same lazy config load and decode steps as
     * getComicBean.
     */
    suspend fun getHotList():  WanResponse<List<HotSearchBean>>?{
        if (Api.interfaceapi == null) getConfigAndInitPath()
        val http = CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("gettopsearch"))
            .get()
        val response = http.doNet()
        if (response.status == 200) {
            val jo = JSON.parseObject(response.data)
            val isenc = if (jo.containsKey("isenc")) jo.getIntValue("isenc") else -1
            val subStatus = if (jo.containsKey("status")) jo.getIntValue("status") else -1
            if (subStatus == 0) {
                if (isenc <= 0) {
                    KLog.e("doResult" + WanResponse::class.java)
                    try {
                        return KODE.GSONA.fromJson(response.data, object : TypeToken<WanResponse<List<HotSearchBean>>>() {}.type)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    return null
                }
                val data = jo.getString("data")
                if (!TextUtils.isEmpty(data)) {
                    // encrypted payload: strip the marker and decrypt natively
                    val newData = JNISecurity.jDec(data.replace("arsadata", ""))
                    KLog.e(newData)
                    // The same re-parse step as the other methods, here turning the decrypted text
                    // into the array that List<HotSearchBean> expects.
                    jo["data"] = JSON.parse(newData)
                    try {
                        return KODE.GSONA.fromJson(jo.toJSONString(), object : TypeToken<WanResponse<List<HotSearchBean>>>() {}.type)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    return null
                }
            }
            // A non-zero status still returns an object with null data, not a null result, as long
            // as Gson can read the envelope.
            jo["data"] = null
            try {
                return KODE.GSONA.fromJson(jo.toJSONString(), object : TypeToken<WanResponse<List<HotSearchBean>>>() {}.type)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return null
        }
        return null
    }
}
