/*
 * Fetches the classify listing and the sort configuration from the server and turns each reply
 * into a WanResponse. Each public suspend call first makes sure Api.interfaceapi is set by calling
 * getConfigAndInitPath, then builds a GET request with CanOkHttp and runs it through doNet. A 200
 * reply is read with fastjson to check its status and isenc fields. Unencrypted bodies go straight
 * to Gson, while encrypted data is decrypted and put back into the JSON before parsing.
 */
package com.daltavex.allfree.ui.main.repository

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
import com.daltavex.allfree.model.ClassifyNewListBean
import com.daltavex.allfree.model.ClassifySelectBean
import com.daltavex.allfree.model.SortConfigBean
import com.daltavex.allfree.model.WanResponse
import com.socks.library.KLog

class ClassifyNewFragRepository: BaseRepository() {

    /**
     * Every paging and filter field of select is sent as a query parameter. The method returns
     * null when the HTTP status is not 200 or when Gson fails to parse.
     */
    suspend fun getApiList(select: ClassifySelectBean): WanResponse<ClassifyNewListBean>? {
        if (Api.interfaceapi==null){
            getConfigAndInitPath()
        }
        val http = CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("getsortlist"))
            .add("status_id",select.status_id )
            .add("comic_sort", select.comic_sort)
            .add("human_type", select.human_type)
            .add("orderby", select.orderby)
            .add("pagesize", select.pagesize)
            .add("page", select.page)
            .get()
        var result = doNet(http)
        if (result.status == 200) {
            val string = JSON.parseObject(result.data)
            // A missing isenc becomes -1, so the isEnc < 1 check below treats it as unencrypted.
            val isEnc = if (string.containsKey("isenc")) {
                string.getIntValue("isenc")
            } else -1
            val status = if (string.containsKey("status")) {
                string.getIntValue("status")
            } else -1
            // Example: status 0 with isenc 0 or absent parses the raw body. Status 0 with isenc 1
            // goes to decryption. Any other status reaches the else branch, where data is cleared.
            if (status == 0 && isEnc < 1) {
                KLog.e("doResult" + WanResponse::class.java)
                return parseJson<WanResponse<ClassifyNewListBean>>(result.data)
            }else{
                if (status == 0) {
                    // 1为加密 0为未加密
                    val dataStr = string.getString("data")
                    if (!TextUtils.isEmpty(dataStr)) {
                        // The marker text arsadata is removed before decryption. The decrypted
                        // text is then parsed back into JSON, so Gson sees a structured data field
                        // rather than a string.
                        var decrypt = JNISecurity.jDec(dataStr.replace("arsadata", ""))
                        KLog.e(decrypt)
                        string.put("data",JSON.parse(decrypt))
                        return parseJson<WanResponse<ClassifyNewListBean>>(string.toJSONString())
                    }
                }
                // Reached when status is not 0 or the encrypted data is empty, so the caller still
                // gets status and the other fields, but with null data.
                string.put("data",null)
                return parseJson<WanResponse<ClassifyNewListBean>>(string.toJSONString())
            }

        }

        return null
    }

    suspend fun getSortConfig():WanResponse<List<SortConfigBean>>?{
        // Without a logged-in user there is no access token for the header, so the call returns
        // null before any network work.
        if (App.INSTANCE.userInfo==null){
            return null
        }
        if (Api.interfaceapi==null){
            getConfigAndInitPath()
        }
        val http = CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("getsortconfig"))
            .addHeader("access-token",  App.INSTANCE.userInfo!!.access_token)
            .get()
        var result = doNet(http)
        if (result.status == 200) {
            val string = JSON.parseObject(result.data)
            val isEnc = if (string.containsKey("isenc")) {
                string.getIntValue("isenc")
            } else -1
            val status = if (string.containsKey("status")) {
                string.getIntValue("status")
            } else -1
            if (status == 0 && isEnc < 1) {
                KLog.e("doResult" + WanResponse::class.java)
                return parseJson<WanResponse<List<SortConfigBean>>>(result.data)
            }else{
                if (status == 0) {
                    // 1为加密 0为未加密
                    val dataStr = string.getString("data")
                    if (!TextUtils.isEmpty(dataStr)){
                        var decrypt = JNISecurity.jDec(dataStr.replace("arsadata", ""))
                        KLog.e(decrypt)
                        string.put("data",JSON.parse(decrypt))
                        return parseJson<WanResponse<List<SortConfigBean>>>(string.toJSONString())
                    }
                }
                string.put("data",null)
                return parseJson<WanResponse<List<SortConfigBean>>>(string.toJSONString())
            }

        }
        return null
    }

    // Parses the json with Gson; any failure is printed and yields null
    private inline fun <reified T> parseJson(json: String?): T? {
        return try {
            // The anonymous TypeToken subclass keeps the reified type, so nested generics such as
            // WanResponse<List<SortConfigBean>> are restored instead of erased.
            val type = object : TypeToken<T>() {}.type
            KODE.GSONA.fromJson<T>(json, type)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }
}
