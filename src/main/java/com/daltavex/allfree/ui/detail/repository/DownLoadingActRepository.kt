/*
 * Requests a comic's data by id and returns it as a WanResponse<ComicDBean>, or null when the HTTP
 * status differs from 200 or Gson cannot parse the result. fastjson reads status and isenc from
 * the body first. A zero status with isenc below 1 parses the raw body. A zero status with isenc
 * of 1 or more decrypts the data string and parses the rebuilt JSON. Every other case parses the
 * body with data cleared. The config step runs first only when Api.interfaceapi is null, since the
 * request URL is built from Api.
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

class DownLoadingActRepository : BaseRepository() {

    /**
     * Gson errors are printed and give null, while errors from fastjson, jDec or JSON.parse
     * propagate out of this suspend function.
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
        // With a non-200 status, comicResponse stays null and is returned unchanged.
        if (result.status == 200) {
            val jSONObject = JSON.parseObject(result.data)
            var isenc = -1
            var status = -1
            // An absent isenc is stored as -1 and treated as unencrypted.
            if (jSONObject.containsKey("isenc")) {
                isenc = jSONObject.getIntValue("isenc")
            } else {
                isenc = -1
            }
            if (jSONObject.containsKey("status")) {
                status = jSONObject.getIntValue("status")
            }

            // An absent status keeps its -1 default, so it skips this block and the response is
            // built with null data.
            if (status == 0) {

                // Both 0 and the -1 default count as plain, so the body is handed to Gson without
                // changes.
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
                val encrypted = jSONObject.getString("data")
                // An empty data string is not decrypted; it falls through and data becomes null.
                if (!TextUtils.isEmpty(encrypted)) {
                    // Encrypted payload: strip the marker, decrypt natively and re-embed as JSON
                    val decrypted = JNISecurity.jDec(encrypted.replace("arsadata", ""))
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
            // For example, {"status":2,"msg":"m","data":"z"} is reparsed as
            // {"status":2,"msg":"m","data":null}, so the caller still sees status and the other
            // fields.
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
