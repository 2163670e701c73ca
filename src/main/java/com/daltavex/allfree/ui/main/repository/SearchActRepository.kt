/*
 * Fetches the hot-search tag list and paged comic search results from endpoints resolved through
 * Api, and turns each JSON reply into a WanResponse. Both methods make sure the API config is
 * loaded, send a GET and read the reply with fastjson. When the reply has business status 0 and a
 * positive isenc flag, the method decrypts its data field and puts it back as parsed JSON. Gson
 * then builds the typed bean. Any other business status yields an envelope whose data is null, and
 * a non-200 reply or a Gson failure yields null.
 */
package com.daltavex.allfree.ui.main.repository

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.canyinghao.canokhttp.CanOkHttp
import com.google.gson.reflect.TypeToken
import com.daltavex.JNISecurity
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseRepository
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.model.HotSearchTagBean
import com.daltavex.allfree.model.SearchComicBean
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.model.WanResultResponse
import com.socks.library.KLog

/**
 * Relies on getConfigAndInitPath from BaseRepository to fill Api.interfaceapi before any URL is
 * built.
 */
class SearchActRepository : BaseRepository() {

    suspend fun getHotSearch(): WanResponse<List<HotSearchTagBean>>? {
        // Api.getUrlByinterfaceapi needs interfaceapi, so the config is loaded on first use here
        // and in getSearchComic.
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }
        var res: WanResultResponse = CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("topsearch"))
            .setCacheType(4)
            .get()
            .doNet()


        val status = res.status//返回码状态
        // This checks the transport status; the business status inside the body is checked
        // separately below.
        if (status == 200) {

            // A missing isenc or status key reads as -1, so a body without isenc counts as plain,
            // and a body without status falls through to the null-data envelope below.
            val jsonObject = JSON.parseObject(res.data)
            // 是否加密
            val isEnc = if (jsonObject.containsKey("isenc")) jsonObject.getIntValue("isenc") else -1
            // 业务返回码
            val resCode = if (jsonObject.containsKey("status")) jsonObject.getIntValue("status") else -1

            if (resCode == 0) {
                if (isEnc > 0) {

                    val data = jsonObject.getString("data")
                    // If the body is marked encrypted but data is empty or missing, the code falls
                    // through and returns an envelope with null data.
                    if (!TextUtils.isEmpty(data)) {
                        //解密
                        val decMessage = JNISecurity.jDec(data.replace("arsadata", ""))
                        KLog.e(decMessage)
                        // The decrypted text is stored as a parsed JSON value, not a string, so
                        // Gson can map it onto the nested generic type.
                        jsonObject.put("data", JSON.parse(decMessage))
                        val resStr = jsonObject.toJSONString()

                        try {
                            // The anonymous TypeToken subclass keeps the generic argument
                            // List<HotSearchTagBean>, which a plain class literal would lose.
                            val type = object : TypeToken<WanResponse<List<HotSearchTagBean>>>() {}.type
                            val bean =  KODE.GSONA.fromJson<WanResponse<List<HotSearchTagBean>>>(resStr, type)
                            return bean
                        } catch (ex: Throwable) {
                            ex.printStackTrace()
                            return null
                        }
                    }


                } else {
                    // Unencrypted success is parsed straight from the raw body without the
                    // fastjson round trip.
                    KLog.e("doResult" + WanResponse::class.java)
                    val resStr = res.data
                    try {
                        val type = object : TypeToken<WanResponse<List<HotSearchTagBean>>>() {}.type
                        val bean = KODE.GSONA.fromJson<WanResponse<List<HotSearchTagBean>>>(resStr, type)
                        return bean
                    } catch (ex: Throwable) {
                        ex.printStackTrace()
                        return null
                    }
                }

            }

            // This is reached when the business status is not 0, or when an encrypted body has
            // empty data. The caller still gets status and other envelope fields, but never the
            // data payload.
            jsonObject.put("data", null)
            val resStr = jsonObject.toJSONString()
            try {
                val type = object : TypeToken<WanResponse<List<HotSearchTagBean>>>() {}.type
                val bean = KODE.GSONA.fromJson<WanResponse<List<HotSearchTagBean>>>(resStr, type)

                return bean
            } catch (ex: Throwable) {
                // No return here, so a parse failure falls through to the final null.
                ex.printStackTrace()
            }
        }
        return null
    }

    /**
     * 搜索结果
     */
    suspend fun getSearchComic(keyword: String, page: Int, pageSize: Int = 20): WanResponse<SearchComicBean>? {


        // This follows the same decode path as getHotSearch but targets a single SearchComicBean.
        // pageSize defaults to 20 when omitted.
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }

        // Results are always requested sorted by total_heat. For example, page 2 sends
        // page=2&size=20.
        var res: WanResultResponse = CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("searchcomickeyword"))
            .add("keyword", keyword)
            .add("sortby", "total_heat")
            .add("page", page.toString())
            .add("size", pageSize.toString())
            .get()
            .doNet()

        val status = res.status//返回码状态
        if (status == 200) {

            val jsonObject = JSON.parseObject(res.data)
            // 是否加密
            val isEnc = if (jsonObject.containsKey("isenc")) jsonObject.getIntValue("isenc") else -1
            // 业务返回码
            val resCode = if (jsonObject.containsKey("status")) jsonObject.getIntValue("status") else -1

            if (resCode == 0) {
                if (isEnc > 0) {

                    val data = jsonObject.getString("data")
                    // As in getHotSearch, encrypted but empty data skips decryption and leads to
                    // the null-data envelope.
                    if (!TextUtils.isEmpty(data)) {
                        //解密
                        val decMessage = JNISecurity.jDec(data.replace("arsadata", ""))
                        KLog.e(decMessage)
                        jsonObject.put("data", JSON.parse(decMessage))
                        val resStr = jsonObject.toJSONString()

                        try {
                            val type = object : TypeToken<WanResponse<SearchComicBean>>() {}.type
                            val bean =  KODE.GSONA.fromJson<WanResponse<SearchComicBean>>(resStr, type)
                            return bean
                        } catch (ex: Throwable) {
                            ex.printStackTrace()
                            return null
                        }
                    }


                } else {
                    KLog.e("doResult" + WanResponse::class.java)
                    val resStr = res.data
                    try {
                        val type = object : TypeToken<WanResponse<SearchComicBean>>() {}.type
                        val bean = KODE.GSONA.fromJson<WanResponse<SearchComicBean>>(resStr, type)
                        return bean
                    } catch (ex: Throwable) {
                        ex.printStackTrace()
                        return null
                    }
                }

            }

            // A non-zero business status, such as -1 for a missing status key, returns the
            // envelope with data forced to null.
            jsonObject.put("data", null)
            val resStr = jsonObject.toJSONString()
            try {
                val type = object : TypeToken<WanResponse<SearchComicBean>>() {}.type
                val bean = KODE.GSONA.fromJson<WanResponse<SearchComicBean>>(resStr, type)

                return bean
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
        return null
    }



}
