/*
 * Fetches the role and author details of one comic from the "getcomicinfo_role_detail" endpoint
 * and turns the JSON reply into a WanResponse holding a list of AuthorDetailBean. The method first
 * makes sure the API path table is loaded and runs the GET through doNet. It then reads the raw
 * body with fastjson to decide whether the "data" field must be decrypted before Gson parses the
 * whole reply. It returns null when the transport status is not 200 or when Gson parsing fails,
 * since that error is only printed.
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
import com.daltavex.allfree.model.AuthorDetailBean
import com.daltavex.allfree.model.WanResponse
import com.socks.library.KLog

class ComicAuthorRepository : BaseRepository() {
    suspend fun getAuthorList(comicId: String): WanResponse<List<AuthorDetailBean>>? {
        // A null Api.interfaceapi means the endpoint paths are not loaded yet;
        // getConfigAndInitPath from the base class is called so getUrlByinterfaceapi can resolve
        // the key.
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }
        val get = CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("getcomicinfo_role_detail"))
            .add("comic_id", comicId)
            .get()
        val result = doNet(get)
        var rData: WanResponse<List<AuthorDetailBean>>? = null
        // Only a transport status of 200 is parsed; any other status leaves rData null.
        if (result.status == 200) {
            val jobj = JSON.parseObject(result.data)
            // Missing keys default to -1, so a reply without "isenc" is handled as plain JSON and
            // one without "status" goes to the non-zero branch.
            val isenc = if (jobj.containsKey("isenc")) jobj.getIntValue("isenc") else -1
            val status = if (jobj.containsKey("status")) jobj.getIntValue("status") else -1;
            if (status == 0) {
                // An isenc of 0 or -1 means the body is plain JSON and is given to Gson unchanged.
                if (isenc < 1) {
                    KLog.e("doResult${WanResponse::class.java}")
                    val dataResponse = result.data
                    val rType = object : TypeToken<WanResponse<List<AuthorDetailBean>>>() {}.type
                    try {
                        rData = KODE.GSONA.fromJson(dataResponse, rType)
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                } else {
                    // Here "data" holds a string: the marker text is removed, the rest is
                    // decrypted natively, and the result is parsed back into a JSON value so Gson
                    // sees a nested list rather than a string.
                    val dataJsonStr = jobj.getString("data")
                    if (!TextUtils.isEmpty(dataJsonStr)) {
                        // encrypted payload: strip the marker and decrypt natively
                        val dataJsonStrDesc =
                            JNISecurity.jDec(dataJsonStr.replace("arsadata", ""))
                        KLog.e(dataJsonStrDesc)
                        jobj["data"] = JSON.parse(dataJsonStrDesc)
                        val dataResponse = jobj.toJSONString()
                        val rType =
                            object : TypeToken<WanResponse<List<AuthorDetailBean>>>() {}.type
                        try {
                            rData = KODE.GSONA.fromJson(dataResponse, rType)
                        } catch (t: Throwable) {
                            t.printStackTrace()
                        }
                    } else {
                        // An empty payload is replaced with null, so Gson builds a response with
                        // null data instead of failing on an empty string.
                        jobj["data"] = null
                        val dataResponse = jobj.toJSONString()
                        val rType =
                            object : TypeToken<WanResponse<List<AuthorDetailBean>>>() {}.type
                        try {
                            rData = KODE.GSONA.fromJson(dataResponse, rType)
                        } catch (t: Throwable) {
                            t.printStackTrace()
                        }
                    }
                }
            } else {
                // For a non-zero status the data field is dropped, so callers still get the status
                // and the other top-level fields, with null data.
                jobj["data"] = null
                val dataResponse = jobj.toJSONString()
                val rType = object : TypeToken<WanResponse<List<AuthorDetailBean>>>() {}.type
                try {
                    rData = KODE.GSONA.fromJson(dataResponse, rType)
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }

        }
        return rData
    }
}
