/*
 * Sends authenticated GET requests to four user-scoped endpoints and turns each JSON reply into a
 * typed WanResponse, or returns null. Each public suspend function runs the same steps in order.
 * It checks for a signed-in user, makes sure Api.interfaceapi is set through getConfigAndInitPath,
 * sends the request with the user's access token, and then reads the status and isenc fields of
 * the body. Plain bodies go straight to parseResult. Encrypted ones have their data string
 * decrypted by JNISecurity.jDec and put back into the object before the same parse. The class
 * keeps no fields; it reads only the shared state on App.INSTANCE and Api.
 */
package com.daltavex.allfree.ui.mine.repository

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
import com.daltavex.allfree.model.AccountBean
import com.daltavex.allfree.model.InviteCodeBean
import com.daltavex.allfree.model.PrizeNoticeBean
import com.daltavex.allfree.model.ReadTimeBean
import com.daltavex.allfree.model.WanResponse
import com.socks.library.KLog

class MineActRepository : BaseRepository() {

    // Parses the JSON into a WanResponse<T>; returns null if Gson fails.
    private inline fun <reified T> parseResult(json: String?): WanResponse<T>? {
        return try {
            // Because T is reified, the TypeToken captures the full generic type, such as
            // WanResponse<List<PrizeNoticeBean>>, so Gson builds the inner items as beans instead
            // of generic maps.
            val type = object : TypeToken<WanResponse<T>>() {}.type
            KODE.GSONA.fromJson<WanResponse<T>>(json, type)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    suspend fun getApiInviteCode(): WanResponse<InviteCodeBean>? {

        // With no signed-in user, no request is sent and the function returns null.
        if (App.INSTANCE.userInfo != null) {

            // The path table must be set before getUrlByinterfaceapi builds the address, so the
            // first call sets it up lazily.
            if (Api.interfaceapi == null) {
                getConfigAndInitPath()
            }

            // The !! holds because userInfo was checked just above.
            CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("spread_getinviteinfo"))
                .addHeader("access-token", App.INSTANCE.userInfo!!.access_token).get().doNet()
                .let { response ->
                    if (response.status == 200) {

                        val jsonObject = JSON.parseObject(response.data)

                        // A missing isenc becomes -1, which passes the isenc < 1 test below, so a
                        // body without the flag is parsed as plain text.
                        val isenc =
                            if (jsonObject.containsKey("isenc")) jsonObject.getIntValue("isenc") else -1

                        // A missing status becomes -1. That fails the status == 0 check, so such a
                        // body goes to the null-data path at the end.
                        val status =
                            if (jsonObject.containsKey("status")) jsonObject.getIntValue("status") else -1

                        if (status == 0) {
//                            接口返回了明文，不需要解密
                            if (isenc < 1) {

                                KLog.e("doResult" + WanResponse::class.java)
                                // The plain branch parses the original response text, not
                                // jsonObject, so the body is not serialized a second time.
                                val doResult = parseResult<InviteCodeBean>(
                                    response.data
                                )
                                return doResult

                            }
//                            接口返回了密文，需要解密
                            else {
                                // getString gives null when data is absent. A null or empty value
                                // falls through to the null-data path instead of being decrypted.
                                jsonObject.getString("data")?.let {
                                    if (!TextUtils.isEmpty(it)) {
                                        //                            抓解密

                                        val data = JNISecurity.jDec(it.replace("arsadata", ""))

                                        KLog.e(data)

                                        // JSON.parse can return an object or an array. Swapping it
                                        // in for the cipher string gives Gson structured data of
                                        // type T to read.
                                        jsonObject["data"] = JSON.parse(data)

                                        // The whole object is serialized again, so status and the
                                        // other top-level fields stay next to the decrypted data.
                                        return parseResult<InviteCodeBean>(
                                            jsonObject.toJSONString()
                                        )

                                    }
                                }
                            }
                        }
                        // This is reached when status is not 0, or when an encrypted body has no
                        // usable data. For example, {"status":3,"data":{...}} becomes a
                        // WanResponse with status 3 and null data, so Gson never maps a
                        // non-success payload onto T.
                        jsonObject["data"] = null
                        return parseResult<InviteCodeBean>(jsonObject.toJSONString())
                    }
                }
        }

        // This is reached only when no user is signed in or the HTTP status was not 200.
        return null
    }

    /**
     * This follows the same flow as getApiInviteCode, but calls the user_account endpoint and
     * parses AccountBean.
     */
    suspend fun getApiAccountInfo(): WanResponse<AccountBean>? {

        if (App.INSTANCE.userInfo != null) {

            if (Api.interfaceapi == null) {
                getConfigAndInitPath()
            }

            CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("user_account"))
                .addHeader("access-token", App.INSTANCE.userInfo!!.access_token).get().doNet()
                .let { response ->
                    if (response.status == 200) {

                        // fastjson parses the raw body here. Gson does the typed parse later in
                        // parseResult.
                        val jsonObject = JSON.parseObject(response.data)

                        val isenc =
                            if (jsonObject.containsKey("isenc")) jsonObject.getIntValue("isenc") else -1

                        val status =
                            if (jsonObject.containsKey("status")) jsonObject.getIntValue("status") else -1

                        if (status == 0) {
//                            接口返回了明文，不需要解密
                            if (isenc < 1) {

                                KLog.e("doResult" + WanResponse::class.java)
                                val doResult = parseResult<AccountBean>(
                                    response.data
                                )
                                return doResult

                            }
//                            接口返回了密文，需要解密
                            else {
                                // As above, a null or empty data string skips decryption and
                                // reaches the null-data path.
                                jsonObject.getString("data")?.let {
                                    if (!TextUtils.isEmpty(it)) {
                                        //                            抓解密

                                        val data = JNISecurity.jDec(it.replace("arsadata", ""))

                                        KLog.e(data)

                                        // The decrypted text must itself be valid JSON, since it
                                        // is parsed before being put back in.
                                        jsonObject["data"] = JSON.parse(data)

                                        return parseResult<AccountBean>(
                                            jsonObject.toJSONString()
                                        )

                                    }
                                }
                            }
                        }
                        // A non-zero status gives a result with data cleared, not null, so callers
                        // can still read the status.
                        jsonObject["data"] = null
                        return parseResult<AccountBean>(jsonObject.toJSONString())
                    }
                }
        }

        return null
    }

    /**
     * The generic type here is a list, so in the plain case the top-level data field must be a
     * JSON array for Gson to fill it.
     */
    suspend fun getApiNoticeData(): WanResponse<List<PrizeNoticeBean>>? {
        if (App.INSTANCE.userInfo != null) {
            if (Api.interfaceapi == null) {
                getConfigAndInitPath()
            }
            CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("share_getprizenotice"))
                .addHeader("access-token", App.INSTANCE.userInfo!!.access_token).get().doNet()
                .let { response ->
                    if (response.status == 200) {

                        val jsonObject = JSON.parseObject(response.data)

                        val isenc =
                            if (jsonObject.containsKey("isenc")) jsonObject.getIntValue("isenc") else -1

                        val status =
                            if (jsonObject.containsKey("status")) jsonObject.getIntValue("status") else -1

                        if (status == 0) {
//                            接口返回了明文，不需要解密
                            if (isenc < 1) {

                                KLog.e("doResult" + WanResponse::class.java)
                                // T is List<PrizeNoticeBean>, which the reified TypeToken in
                                // parseResult keeps intact.
                                val doResult = parseResult<List<PrizeNoticeBean>>(
                                    response.data
                                )
                                return doResult

                            }
//                            接口返回了密文，需要解密
                            else {
                                jsonObject.getString("data")?.let {
                                    if (!TextUtils.isEmpty(it)) {
                                        //                            抓解密

                                        val data = JNISecurity.jDec(it.replace("arsadata", ""))

                                        KLog.e(data)

                                        // For this endpoint the decrypted text must parse to an
                                        // array to match List<PrizeNoticeBean>.
                                        jsonObject["data"] = JSON.parse(data)

                                        return parseResult<List<PrizeNoticeBean>>(
                                            jsonObject.toJSONString()
                                        )

                                    }
                                }
                            }
                        }
                        jsonObject["data"] = null
                        // A failed status returns an empty-data WanResponse here as well, not an
                        // empty list.
                        return parseResult<List<PrizeNoticeBean>>(jsonObject.toJSONString())
                    }
                }
        }

        return null

    }

    /**
     * This uses the same sequence as the other calls, against tasks_getuserreadtime, producing a
     * ReadTimeBean.
     */
    suspend fun getReadTime(): WanResponse<ReadTimeBean>? {

        if (App.INSTANCE.userInfo != null) {

            if (Api.interfaceapi == null) {
                getConfigAndInitPath()
            }

            CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("tasks_getuserreadtime"))
                .addHeader("access-token", App.INSTANCE.userInfo!!.access_token).get().doNet()
                .let { response ->
                    if (response.status == 200) {

                        // The body is parsed once here, and that one object is reused for the flag
                        // checks, the decrypt step and the re-serialization.
                        val jsonObject = JSON.parseObject(response.data)

                        val isenc =
                            if (jsonObject.containsKey("isenc")) jsonObject.getIntValue("isenc") else -1

                        val status =
                            if (jsonObject.containsKey("status")) jsonObject.getIntValue("status") else -1

                        if (status == 0) {
//                            接口返回了明文，不需要解密
                            if (isenc < 1) {

                                KLog.e("doResult" + WanResponse::class.java)
                                val doResult = parseResult<ReadTimeBean>(
                                    response.data
                                )
                                return doResult

                            }
//                            接口返回了密文，需要解密
                            else {
                                // Every occurrence of "arsadata" is removed from the string before
                                // it goes to jDec, because Kotlin's replace replaces all matches.
                                jsonObject.getString("data")?.let {

                                    if (!TextUtils.isEmpty(it)) {
                                        //                            抓解密

                                        val data = JNISecurity.jDec(it.replace("arsadata", ""))

                                        KLog.e(data)

                                        jsonObject["data"] = JSON.parse(data)

                                        // Returning here means the null-data step below runs only
                                        // for bodies that were not decrypted.
                                        return parseResult<ReadTimeBean>(
                                            jsonObject.toJSONString()
                                        )

                                    }
                                }
                            }

                        }
                        // Clearing data here means a reply with a non-zero status never carries
                        // its payload into ReadTimeBean.
                        jsonObject["data"] = null
                        return parseResult<ReadTimeBean>(jsonObject.toJSONString())


                    }
                }
        }

        // This is the same null as in the other three calls: no signed-in user or a non-200
        // response.
        return null

    }

}
