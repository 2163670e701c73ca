/*
 * Fetches one comic's data by id and turns the response body into a WanResponse<ComicDBean>. It
 * returns null when the HTTP status is not 200 or when Gson parsing fails. The body is first read
 * with fastjson so that its status and isenc fields can choose one of three paths. The body is
 * parsed as is, or its data field is decrypted and the rebuilt body parsed, or the body is parsed
 * with data set to null. getConfigAndInitPath runs before the request, and only while
 * Api.interfaceapi is unset.
 */
package com.daltavex.allfree.ui.detail.repository

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.canyinghao.canokhttp.CanOkHttp
import com.google.gson.reflect.TypeToken
import com.daltavex.JNISecurity
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseRepository
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.model.ComicDBean
import com.daltavex.allfree.model.WanResponse
import com.socks.library.KLog

class DetailDownLoadActRepository : BaseRepository() {

    /**
     * Only Gson failures are caught here; exceptions from fastjson parsing, jDec or JSON.parse
     * reach the caller.
     */
    suspend fun getComicBean(comic_id: String): WanResponse<ComicDBean>? {
        var comicResponse: WanResponse<ComicDBean>? = null
        if (null == Api.interfaceapi) {
            getConfigAndInitPath()
        }

        val call = CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("getcomicdata"))
            .add("comic_id", comic_id)
            .get()
        val result = call.doNet()
        // Any other HTTP status skips all parsing, so the method returns null.
        if (result.status == 200) {
            val jSONObject = JSON.parseObject(result.data)
            var status = -1
            // A missing isenc becomes -1, which the check below treats the same as 0, meaning
            // unencrypted.
            val isenc = if (jSONObject.containsKey("isenc")) {
                jSONObject.getIntValue("isenc")
            } else {
                -1
            }
            if (jSONObject.containsKey("status")) {
                status = jSONObject.getIntValue("status")
            }

            // A missing status stays -1, so like any nonzero status it goes to the branch that
            // nulls data.
            if (status == 0) {

                // For isenc 0 or -1, data is plain and the raw body goes straight to Gson, keeping
                // every field.
                if (isenc < 1) {
                    KLog.e("doResult" + WanResponse::class.java)
                    try {
                        comicResponse =
                            KODE.GSONA.fromJson(result.data, object :
                                TypeToken<WanResponse<ComicDBean>>() {}.type)
                        return comicResponse
                    } catch (th: Throwable) {
                        th.printStackTrace()
                        return comicResponse
                    }

                }
                val string = jSONObject.getString("data")
                // If isenc is 1 or more but data is empty or missing, control falls through to the
                // branch that nulls data.
                if (!TextUtils.isEmpty(string)) {
                    // Encrypted payload: strip the marker, decrypt natively and re-embed as JSON
                    val decrypted = JNISecurity.jDec(string.replace("arsadata", ""))
                    KLog.e(decrypted)
                    val parseObject = JSON.parse(decrypted)
                    jSONObject.put("data", parseObject)

                    val json = jSONObject.toJSONString()
                    try {
                        comicResponse =
                            KODE.GSONA.fromJson(json, object :
                                TypeToken<WanResponse<ComicDBean>>() {}.type)
                        return comicResponse
                    } catch (th2: Throwable) {
                        th2.printStackTrace()
                        return comicResponse
                    }
                }
            }
            // This is reached for a nonzero status or empty encrypted data. For example,
            // {"status":1,"data":"x"} yields a response with null data and its other fields kept.
            jSONObject.put("data", null)
            val json = jSONObject.toJSONString()
            try {
                comicResponse =
                    KODE.GSONA.fromJson(json, object : TypeToken<WanResponse<ComicDBean>>() {}.type)
            } catch (th4: Throwable) {
                th4.printStackTrace()
            }
        }
        return comicResponse
    }
}
