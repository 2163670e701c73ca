/*
 * Fetches three paged account lists for the signed-in user (score records, withdrawal details and
 * limits), each by the same path: build a GET request carrying the user's access token, run it
 * through doNet, then turn the reply into a WanResponse. Before each request the interface paths
 * are loaded through getConfigAndInitPath if Api.interfaceapi is still null. Each reply is first
 * read as a fastjson object, so that its status and isenc fields can choose how the body reaches
 * KODE.GSONA. When a payload is flagged as encoded, its data field is decoded and put back into
 * that object before Gson reads the whole reply.
 */
package com.daltavex.allfree.ui.account.repository

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.canyinghao.canokhttp.CanOkHttp
import com.google.gson.reflect.TypeToken
import com.daltavex.JNISecurity
import com.daltavex.allfree.App
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseRepository
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.model.AccountCashBean
import com.daltavex.allfree.model.AccountLimitBean
import com.daltavex.allfree.model.AccountScoreBean
import com.daltavex.allfree.model.WanResponse
import com.socks.library.KLog

/**
 * Holds no state of its own; each call reads the current user from App.INSTANCE and the paths from
 * Api, so results depend on what those hold at call time.
 */
class AccountFragmentRepository : BaseRepository() {
    /**
     * Returns one page of score records, with size fixed at 20 and overdue at 0. The outcomes are
     * a WanResponse with code -1, an empty message and an empty bean when no user is signed in;
     * null when the HTTP status is not 200 or Gson throws; otherwise the parsed reply.
     */
    suspend fun getAccountScoreData(pageIndex: Int): WanResponse<AccountScoreBean>? {
        // The -1 result is built locally, so no request is sent when userInfo is null.
        var info = App.INSTANCE.userInfo ?: return WanResponse(
            -1,
            "",
            AccountScoreBean()
        )

        // getUrlByinterfaceapi looks paths up by name, so the config must be loaded before the URL
        // is built on the next line.
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }
        // For example, pageIndex 3 adds page=3, size=20 and overdue=0 to the GET, with the
        // access-token header taken from the stored user.
        val result =
            CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("user_score")).addHeader("access-token", info.access_token).add("page", pageIndex.toString())
                .add("size", 20.toString()).add("overdue", "0").get().doNet()

        // Only HTTP 200 goes on to parsing; any other status returns null and discards the body.
        return if (result.status == 200) {
            val jsonObject: JSONObject = JSON.parseObject(result.data)
            // A missing isenc or status key defaults to -1. A reply without isenc is therefore
            // treated as plain, and one without status falls to the branch that clears data.
            var jsonisenc = if (jsonObject.containsKey("isenc")) {
                jsonObject.getIntValue("isenc")
            } else {
                -1
            }
            var jsonstatus = if (jsonObject.containsKey("status")) {
                jsonObject.getIntValue("status")
            } else {
                -1
            }
            // Status 0 is the only case in which the data payload is kept.
            if (jsonstatus == 0) {
                // An isenc value below 1, such as 0 or the -1 default, means the raw body text is
                // handed to Gson unchanged.
                if (jsonisenc < 1) {
                    KLog.e("doResult" + WanResponse::class.java)
                    try {
                        // The anonymous TypeToken carries the full generic type, which Gson cannot
                        // get from the class alone because of erasure; any parse error is printed
                        // and the method returns null.
                        KODE.GSONA.fromJson<WanResponse<AccountScoreBean>?>(
                            result.data,
                            object : TypeToken<WanResponse<AccountScoreBean?>?>() {}.type
                        )
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    // With isenc of 1 or more, data is read as a string to be decoded rather than
                    // as a nested object.
                    var data = jsonObject.getString("data")
                    if (!TextUtils.isEmpty(data)) {
                        // Encrypted payloads carry an "arsadata" marker and are decoded natively
                        data = data.replace("arsadata", "")
                        // The text left after the marker is removed is passed to jDec, and its
                        // output must be JSON because the next steps parse it.
                        data = JNISecurity.jDec(data)
                        KLog.e(data)
                        // JSON.parse yields an object or an array as fits, replacing the string so
                        // that Gson sees structured data when the whole object is serialized
                        // again.
                        jsonObject["data"] = JSON.parse(data)
                        try {
                            // The rebuilt object is serialized back to text here, so status and
                            // the other top-level fields reach Gson as the server sent them.
                            KODE.GSONA.fromJson<WanResponse<AccountScoreBean>?>(
                                jsonObject.toJSONString(),
                                object : TypeToken<WanResponse<AccountScoreBean?>?>() {}.type
                            )
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }
                    } else {
                        // An encoded reply whose data is empty or missing still becomes a
                        // WanResponse, with data set to null and the other fields kept.
                        jsonObject["data"] = null
                        try {
                            KODE.GSONA.fromJson<WanResponse<AccountScoreBean>?>(
                                jsonObject.toJSONString(),
                                object : TypeToken<WanResponse<AccountScoreBean?>?>() {}.type
                            )
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }
                    }
                }
            } else {
                // With any non-zero status, for example 1 or the -1 default, data is forced to
                // null, so Gson never reads the payload of an unsuccessful call.
                jsonObject["data"] = null
                try {
                    KODE.GSONA.fromJson<WanResponse<AccountScoreBean>?>(
                        jsonObject.toJSONString(),
                        object : TypeToken<WanResponse<AccountScoreBean?>?>() {}.type
                    )
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
            }
        } else {
            // A non-200 status yields null rather than a WanResponse, so callers must handle both
            // null and the -1 no-user result.
            null
        }
    }

    /**
     * Follows the same steps as getAccountScoreData, but against user_withdrawdetail and without
     * the overdue parameter; replies map into AccountCashBean.
     */
    suspend fun getAccountCashData(pageIndex: Int): WanResponse<AccountCashBean>? {
        var info = App.INSTANCE.userInfo ?: return WanResponse(
            -1,
            "",
            AccountCashBean()
        )
        // As before, interfaceapi must be set before the path lookup below.
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }
        val result =
            CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("user_withdrawdetail")).addHeader("access-token", info.access_token)
                .add("page", pageIndex.toString())
                .add("size", 20.toString()).get().doNet()

        // The status and isenc checks below match those in the score method, so a change to the
        // reply format must be made in all three methods.
        return if (result.status == 200) {
            val jsonObject: JSONObject = JSON.parseObject(result.data)
            var jsonisenc = if (jsonObject.containsKey("isenc")) {
                jsonObject.getIntValue("isenc")
            } else {
                -1
            }
            var jsonstatus = if (jsonObject.containsKey("status")) {
                jsonObject.getIntValue("status")
            } else {
                -1
            }
            if (jsonstatus == 0) {
                if (jsonisenc < 1) {
                    KLog.e("doResult" + WanResponse::class.java)
                    try {
                        KODE.GSONA.fromJson<WanResponse<AccountCashBean>?>(
                            result.data,
                            object : TypeToken<WanResponse<AccountCashBean?>?>() {}.type
                        )
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    // Encoded withdrawal data goes through the same marker removal, jDec and
                    // JSON.parse steps before Gson reads it.
                    var data = jsonObject.getString("data")
                    if (!TextUtils.isEmpty(data)) {
                        data = data.replace("arsadata", "")
                        data = JNISecurity.jDec(data)
                        KLog.e(data)
                        jsonObject["data"] = JSON.parse(data)
                        try {
                            KODE.GSONA.fromJson<WanResponse<AccountCashBean>?>(
                                jsonObject.toJSONString(),
                                object : TypeToken<WanResponse<AccountCashBean?>?>() {}.type
                            )
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }
                    } else {
                        jsonObject["data"] = null
                        try {
                            KODE.GSONA.fromJson<WanResponse<AccountCashBean>?>(
                                jsonObject.toJSONString(),
                                object : TypeToken<WanResponse<AccountCashBean?>?>() {}.type
                            )
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }
                    }
                }
            } else {
                // A non-zero status clears data here as well, so only the status and the other
                // top-level fields survive.
                jsonObject["data"] = null
                try {
                    KODE.GSONA.fromJson<WanResponse<AccountCashBean>?>(
                        jsonObject.toJSONString(),
                        object : TypeToken<WanResponse<AccountCashBean?>?>() {}.type
                    )
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
            }
        } else {
            null
        }
    }

    /**
     * Same steps again, against user_limit with page and size 20; replies map into
     * AccountLimitBean.
     */
    suspend fun getAccountLimitData(pageIndex: Int): WanResponse<AccountLimitBean>? {
        var info = App.INSTANCE.userInfo ?: return WanResponse(
            -1,
            "",
            AccountLimitBean()
        )
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }
        // For example, pageIndex 1 requests page=1 and size=20 from the path that Api maps to
        // user_limit.
        val result =
            CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("user_limit")).addHeader("access-token", info.access_token)
                .add("page", pageIndex.toString())
                .add("size", 20.toString()).get().doNet()

        return if (result.status == 200) {
            val jsonObject: JSONObject = JSON.parseObject(result.data)
            var jsonisenc = if (jsonObject.containsKey("isenc")) {
                jsonObject.getIntValue("isenc")
            } else {
                -1
            }
            var jsonstatus = if (jsonObject.containsKey("status")) {
                jsonObject.getIntValue("status")
            } else {
                -1
            }
            if (jsonstatus == 0) {
                // As in the other two methods, an isenc below 1 sends result.data to Gson
                // untouched, without the rebuilt object.
                if (jsonisenc < 1) {
                    KLog.e("doResult" + WanResponse::class.java)
                    try {
                        KODE.GSONA.fromJson<WanResponse<AccountLimitBean>?>(
                            result.data,
                            object : TypeToken<WanResponse<AccountLimitBean?>?>() {}.type
                        )
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    var data = jsonObject.getString("data")
                    if (!TextUtils.isEmpty(data)) {
                        data = data.replace("arsadata", "")
                        data = JNISecurity.jDec(data)
                        KLog.e(data)
                        // The parsed structure replaces the encoded string in jsonObject, which is
                        // then re-serialized for Gson.
                        jsonObject["data"] = JSON.parse(data)
                        try {
                            KODE.GSONA.fromJson<WanResponse<AccountLimitBean>?>(
                                jsonObject.toJSONString(),
                                object : TypeToken<WanResponse<AccountLimitBean?>?>() {}.type
                            )
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }
                    } else {
                        jsonObject["data"] = null
                        try {
                            KODE.GSONA.fromJson<WanResponse<AccountLimitBean>?>(
                                jsonObject.toJSONString(),
                                object : TypeToken<WanResponse<AccountLimitBean?>?>() {}.type
                            )
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }
                    }
                }
            } else {
                // A failed status keeps the response but drops its data, matching the other two
                // methods.
                jsonObject["data"] = null
                try {
                    KODE.GSONA.fromJson<WanResponse<AccountLimitBean>?>(
                        jsonObject.toJSONString(),
                        object : TypeToken<WanResponse<AccountLimitBean?>?>() {}.type
                    )
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
            }
        } else {
            // A transport-level failure reported by doNet as a non-200 status ends here as null.
            null
        }
    }

}
