/*
 * Fetches the hot-search list and paged keyword search results from the `Api` interface endpoints,
 * and turns each reply into a `WanResponse` through one shared pipeline. Each method first makes
 * sure the interface path is set up, then sends a GET with `CanOkHttp` and reads the `isenc` and
 * `status` fields with fastjson. Encrypted `data` is stripped of a marker, decrypted by
 * `JNISecurity.jDec`, parsed and put back into the object before Gson maps the whole object. The
 * three methods differ only in endpoint, query parameters and target type.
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
import com.daltavex.allfree.model.ClassifyNewListBean
import com.daltavex.allfree.model.HotSearchBean
import com.daltavex.allfree.model.WanResponse
import com.socks.library.KLog

/**
 * @Describe 搜索页面数据仓库
 */
class SearchNewFragRepository : BaseRepository() {
    /*热门搜索*/
    @Suppress("UNCHECKED_CAST")
    suspend fun getHotList(): WanResponse<List<HotSearchBean>>? {
        // `Api.getUrlByinterfaceapi` is called next, so the path setup must run before the URL is
        // built; it runs only while `Api.interfaceapi` is still null.
        if (Api.interfaceapi == null) {//初始化接口路径
            getConfigAndInitPath()
        }
        val response =
            CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi( "gettopsearch")).get()
                .doNet()

        // Only HTTP 200 is parsed; any other status skips everything and returns null at the end.
        if (response.status == 200) {
            var jsonObject = JSON.parseObject(response.data)
            // A missing `isenc` key keeps -1, which fails the `>= 1` check below and so counts as
            // unencrypted.
            var isEnc = -1
            if (jsonObject.containsKey("isenc")) {//是否加密
                isEnc = jsonObject.getIntValue("isenc")
            }
            //0表示没有问题，接口请求成功
            var state = -1
            // A missing `status` keeps -1, which is not 0 and sends the reply to the data-clearing
            // fallback.
            if (jsonObject.containsKey("status")) {
                state = jsonObject.getIntValue("status")
            }
            if (state == 0) {
                // Any `isenc` of 1 or more takes the decrypt path; 0 and -1 take the plain path.
                if (isEnc >= 1) {

                    var dataStr = jsonObject.getString("data")

                    // When `data` is empty or missing, no return happens here, and control falls
                    // through to the fallback that sets `data` to null.
                    if (!TextUtils.isEmpty(dataStr)) {
                        // The literal marker is removed before decryption, so `jDec` only gets the
                        // remaining text.
                        dataStr = dataStr.replace("arsadata", "")
                        val decode_Data = JNISecurity.jDec(dataStr)
                        KLog.e(decode_Data)
                        // The decrypted text is parsed into a JSON tree and replaces the string
                        // field. Gson can then map `data` as structured JSON when the object is
                        // serialised again below.
                        jsonObject.put("data", JSON.parse(decode_Data))

                        return try {
                            KODE.GSONA.fromJson(
                                jsonObject.toJSONString(),
                                object : TypeToken<WanResponse<List<HotSearchBean>>>() {}.type
                            )
                        } catch (e: Throwable) {
                            // A mapping failure returns null, the same result as a non-200 reply,
                            // so callers cannot tell the two apart.
                            e.printStackTrace()
                            null
                        }


                    }
                } else {
                    // On the unencrypted path the raw body is mapped directly, without the
                    // fastjson round trip.
                    KLog.e("doResult" + WanResponse::class.java)

                    return try {
                        KODE.GSONA.fromJson(
                            response.data,
                            object : TypeToken<WanResponse<List<HotSearchBean>>>() {}.type
                        )
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }


                }

            }
            // `data` is cleared before mapping so that a string payload is never forced into the
            // list type. For example, `{"status":1,"data":"x"}` yields a `WanResponse` that keeps
            // status 1 and has null data.
            jsonObject.put("data", null)

            return try {
                KODE.GSONA.fromJson(
                    jsonObject.toJSONString(),
                    object : TypeToken<WanResponse<List<HotSearchBean>>>() {}.type
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }



        }

        return null
    }

    /*关键词搜索*/
    @Suppress("UNCHECKED_CAST")
    suspend fun getKeyList(key:String,page: Int,pageSize:Int =10): WanResponse<ClassifyNewListBean>? {
        if (Api.interfaceapi == null) {//初始化接口路径
            getConfigAndInitPath()
        }
        val response =
            CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("getsortlist")).add("search_key",key).add("orderby", "shoucang").add("page", page.toString()).add("pagesize", pageSize.toString()).get()
                .doNet()

        if (response.status == 200) {
            var jsonObject = JSON.parseObject(response.data)
            var isEnc = -1
            if (jsonObject.containsKey("isenc")) {//是否加密
                isEnc = jsonObject.getIntValue("isenc")
            }
            //0表示没有问题，接口请求成功
            var state = -1
            if (jsonObject.containsKey("status")) {
                state = jsonObject.getIntValue("status")
            }
            if (state == 0) {
                if (isEnc >= 1) {

                    var dataStr = jsonObject.getString("data")

                    // An empty payload falls through to the fallback below, which gives a response
                    // with null data.
                    if (!TextUtils.isEmpty(dataStr)) {
                        dataStr = dataStr.replace("arsadata", "")
                        val decode_Data = JNISecurity.jDec(dataStr)
                        KLog.e(decode_Data)
                        jsonObject.put("data", JSON.parse(decode_Data))

                        return try {
                            KODE.GSONA.fromJson(
                                jsonObject.toJSONString(),
                                object : TypeToken<WanResponse<ClassifyNewListBean>>() {}.type
                            )
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }


                    }
                } else {
                    KLog.e("doResult" + WanResponse::class.java)

                    return try {
                        KODE.GSONA.fromJson(
                            response.data,
                            object : TypeToken<WanResponse<ClassifyNewListBean>>() {}.type
                        )
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }


                }

            }
            // Any non-zero status, or an encrypted reply with empty data, ends here with `data`
            // set to null.
            jsonObject.put("data", null)

            return try {
                KODE.GSONA.fromJson(
                    jsonObject.toJSONString(),
                    object : TypeToken<WanResponse<ClassifyNewListBean>>() {}.type
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }



        }

        return null
    }
    /*相关搜索*/
    @Suppress("UNCHECKED_CAST")
    suspend fun getResultList(key:String,page: Int,pageSize:Int =30): WanResponse<ClassifyNewListBean>? {
        if (Api.interfaceapi == null) {//初始化接口路径
            getConfigAndInitPath()
        }
        val response =
            CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("getsortlist")).add("search_key",key).add("orderby", "shoucang").add("page", page.toString()).add("pagesize", pageSize.toString()).get()
                .doNet()

        if (response.status == 200) {
            var jsonObject = JSON.parseObject(response.data)
            var isEnc = -1
            if (jsonObject.containsKey("isenc")) {//是否加密
                isEnc = jsonObject.getIntValue("isenc")
            }
            //0表示没有问题，接口请求成功
            var state = -1
            if (jsonObject.containsKey("status")) {
                state = jsonObject.getIntValue("status")
            }
            if (state == 0) {
                // The encrypted and plain branches behave exactly as in `getHotList`, but map to
                // `ClassifyNewListBean` instead of a list.
                if (isEnc >= 1) {

                    var dataStr = jsonObject.getString("data")

                    if (!TextUtils.isEmpty(dataStr)) {
                        dataStr = dataStr.replace("arsadata", "")
                        val decode_Data = JNISecurity.jDec(dataStr)
                        KLog.e(decode_Data)
                        jsonObject.put("data", JSON.parse(decode_Data))

                        return try {
                            KODE.GSONA.fromJson(
                                jsonObject.toJSONString(),
                                object : TypeToken<WanResponse<ClassifyNewListBean>>() {}.type
                            )
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }


                    }
                } else {
                    KLog.e("doResult" + WanResponse::class.java)

                    return try {
                        KODE.GSONA.fromJson(
                            response.data,
                            object : TypeToken<WanResponse<ClassifyNewListBean>>() {}.type
                        )
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }


                }

            }
            // This is the same fallback as in the other two methods: the status fields are kept
            // and the payload is dropped.
            jsonObject.put("data", null)

            return try {
                KODE.GSONA.fromJson(
                    jsonObject.toJSONString(),
                    object : TypeToken<WanResponse<ClassifyNewListBean>>() {}.type
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }



        }

        // This point is reached only when the HTTP status was not 200.
        return null
    }

}
