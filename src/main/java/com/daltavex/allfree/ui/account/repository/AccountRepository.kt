/*
 * Sends the logged-in user's account requests (account summary, paged score records, cash-out
 * options, withdrawal, reading time and new-user gift) and turns each reply into a typed
 * WanResponse. Each method takes the access token from App.INSTANCE.userInfo. All but
 * queryNewUserGift load Api's endpoint table through getConfigAndInitPath while it is still null,
 * then build the call with CanOkHttp and suspend on doNet. Every 200 reply follows the same path:
 * fastjson reads status and isenc, the data field is kept, replaced by the jDec output, or
 * cleared, and Gson maps the result. The class holds no state of its own; what it reads lives in
 * App and Api.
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
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.AccountBean
import com.daltavex.allfree.model.AccountScore2CashBean
import com.daltavex.allfree.model.AccountScoreBean
import com.daltavex.allfree.model.AccountWithdrawBean
import com.daltavex.allfree.model.NewGiftInfoBean
import com.daltavex.allfree.model.ReadTimeBean
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.model.WanResultResponse
import com.socks.library.KLog
import java.util.ArrayList

/**
 * 账户相关请求数据层
 */
class AccountRepository : BaseRepository() {


    /**
     * Returns the account summary. With no logged-in user it returns a placeholder WanResponse
     * built from -1, an empty string and a fresh AccountBean, not null. Null is returned only when
     * the HTTP status is missing or not 200, or when Gson fails to map the reply.
     */
    suspend fun getUserAccountData(): WanResponse<AccountBean>? {
        val userInfo = App.INSTANCE.userInfo ?: return WanResponse<AccountBean>(-1, "", AccountBean())

        // getUrlByinterfaceapi needs the endpoint table to turn "user_account" into a URL, so the
        // table is loaded here whenever Api.interfaceapi is still null.
        if (Api.interfaceapi == null) {
            //初始api
            getConfigAndInitPath()
        }
        // The token goes in the access-token header; this GET sends no other parameters.
        val callOkHttp = CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("user_account"))
            .addHeader("access-token", userInfo.access_token)
            .get()
        // doNet suspends until the call completes; only its status and raw body string are used
        // below.
        val bResult: WanResultResponse = callOkHttp.doNet()

        // Any status other than 200, including null, skips parsing and falls through to the final
        // return null.
        if (bResult.status != null && bResult.status == 200) {
            // The body is parsed once so isenc and status can be inspected. The same JSONObject is
            // then edited and re-serialised for Gson in the encrypted and fallback branches.
            val dataObject: JSONObject = JSON.parseObject(bResult.data)
            // A missing isenc becomes -1, which the check below treats as plain. For example,
            // {"status":0} with no isenc is mapped straight from the raw body.
            val isenc = if (dataObject.containsKey("isenc")) {
                dataObject.getIntValue("isenc") //1 加密，
            } else -1
            // A missing status becomes -1, which is not 0, so such a reply ends in the
            // cleared-data fallback below.
            val status = if (dataObject.containsKey("status")) {
                dataObject.getIntValue("status")
            } else -1
            if (status == 0) {
                // An isenc of 0 or -1 means the body is plain JSON. Gson maps bResult.data
                // directly, and the anonymous TypeToken keeps the AccountBean type argument
                // available at runtime.
                if (isenc < 1) {
                    KLog.e("doResult" + WanResponse::class.java)
                    return try {
                        KODE.GSONA.fromJson<WanResponse<AccountBean>>(
                            bResult.data,
                            object : TypeToken<WanResponse<AccountBean>>() {}.type
                        )
                    } catch (e: Throwable) {
                        // Any mapping error is printed and becomes a null result rather than being
                        // thrown to the caller.
                        e.printStackTrace()
                        null
                    }
                } else {
                    // For isenc 1 or more, data holds a string. The literal "arsadata" is stripped
                    // from it before jDec, and the string jDec returns is parsed as JSON and put
                    // in place of the original value.
                    val dataDec = dataObject.getString("data")
                    // An empty or missing data string skips decoding and drops to the fallback, so
                    // an encrypted reply without a payload still yields the envelope with data set
                    // to null.
                    if (!TextUtils.isEmpty(dataDec)) {
                        val jsonData =
                            JNISecurity.jDec(dataDec.replace("arsadata", ""))
                        KLog.e(jsonData)
                        // Only the data field is replaced, so status and the other top-level keys
                        // are kept and the re-serialised object has the same shape as a plain
                        // reply.
                        dataObject["data"] = JSON.parse(jsonData)
                        return try {
                            KODE.GSONA.fromJson<WanResponse<AccountBean>>(
                                dataObject.toJSONString(),
                                object : TypeToken<WanResponse<AccountBean>>() {}.type
                            )
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }
                    }
                }
            }
            // Reached when status is not 0 or the encrypted data was empty. Clearing data keeps
            // Gson from mapping an error payload into AccountBean, while the caller still gets
            // status and the other envelope fields.
            dataObject["data"] = null
            return try {
                KODE.GSONA.fromJson<WanResponse<AccountBean>>(
                    dataObject.toJSONString(),
                    object : TypeToken<WanResponse<AccountBean>>() {}.type
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }
        // Null here means the HTTP status was missing or not 200.
        return null
    }

    /**
     * Fetches one page of score records. The page size is fixed at 20, so pageIndex 3 sends
     * page=3, size=20 and overdue=1. With no user it returns a -1 placeholder holding an empty
     * AccountScoreBean.
     */
    suspend fun getAccountScoreData(pageIndex: Int): WanResponse<AccountScoreBean>? {
        val userInfo = App.INSTANCE.userInfo ?: return WanResponse<AccountScoreBean>(-1, "", AccountScoreBean())

        if (Api.interfaceapi == null) {
            //初始api
            getConfigAndInitPath()
        }
        // pageIndex is passed on unchanged; no range check is made on it here.
        val callOkHttp = CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("user_score"))
            .addHeader("access-token", userInfo.access_token)
            .add("page", pageIndex.toString())
            .add("size", 20.toString())
            .add("overdue", "1")
            .get()
        val bResult: WanResultResponse = callOkHttp.doNet()

        if (bResult.status != null && bResult.status == 200) {
            // The reply is decoded the same way as in getUserAccountData; only the target type
            // differs.
            val dataObject: JSONObject = JSON.parseObject(bResult.data)
            val isenc = if (dataObject.containsKey("isenc")) {
                dataObject.getIntValue("isenc") //1 加密，
            } else -1
            val status = if (dataObject.containsKey("status")) {
                dataObject.getIntValue("status")
            } else -1
            if (status == 0) {
                if (isenc < 1) {
                    KLog.e("doResult" + WanResponse::class.java)
                    return try {
                        KODE.GSONA.fromJson<WanResponse<AccountScoreBean>>(
                            bResult.data,
                            object : TypeToken<WanResponse<AccountScoreBean>>() {}.type
                        )
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    // This is the encrypted branch: the marker is stripped, the string goes
                    // through jDec, and the result is parsed back into data before mapping.
                    val dataDec = dataObject.getString("data")
                    if (!TextUtils.isEmpty(dataDec)) {
                        val jsonData =
                            JNISecurity.jDec(dataDec.replace("arsadata", ""))
                        KLog.e(jsonData)
                        dataObject["data"] = JSON.parse(jsonData)
                        return try {
                            KODE.GSONA.fromJson<WanResponse<AccountScoreBean>>(
                                dataObject.toJSONString(),
                                object : TypeToken<WanResponse<AccountScoreBean>>() {}.type
                            )

                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }
                    }
                }
            }
            // This fallback covers a non-zero status or empty encrypted data, and returns the
            // envelope with data cleared.
            dataObject["data"] = null
            return try {
                KODE.GSONA.fromJson<WanResponse<AccountScoreBean>>(
                    dataObject.toJSONString(),
                    object : TypeToken<WanResponse<AccountScoreBean>>() {}.type
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }
        return null
    }

    /**
     * Fetches the cash-out options as a list. The declared out-projection lets the no-user
     * placeholder, made of -1, an empty string and an empty ArrayList, be returned through the
     * same type as the Gson results.
     */
    suspend fun getAccount2CashTypeData(): WanResponse<out List<AccountScore2CashBean>>? {
        val userInfo = App.INSTANCE.userInfo ?: return WanResponse<List<AccountScore2CashBean>>(
            -1,
            "",
            ArrayList<AccountScore2CashBean>()
        )

        if (Api.interfaceapi == null) {
            //初始api
            getConfigAndInitPath()
        }
        val callOkHttp = CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("user_cashopt"))
            .addHeader("access-token", userInfo.access_token)
            .get()
        val bResult: WanResultResponse = callOkHttp.doNet()

        if (bResult.status != null && bResult.status == 200) {
            // The list replies use the same isenc and status decoding as the single-object methods
            // above.
            val dataObject: JSONObject = JSON.parseObject(bResult.data)
            val isenc = if (dataObject.containsKey("isenc")) {
                dataObject.getIntValue("isenc") //1 加密，
            } else -1
            val status = if (dataObject.containsKey("status")) {
                dataObject.getIntValue("status")
            } else -1
            if (status == 0) {
                if (isenc < 1) {
                    KLog.e("doResult" + WanResponse::class.java)
                    return try {
                        // The TypeToken carries the full List<AccountScore2CashBean> type, so Gson
                        // builds bean objects for each entry instead of generic maps.
                        KODE.GSONA.fromJson<WanResponse<out List<AccountScore2CashBean>>>(
                            bResult.data,
                            object : TypeToken<WanResponse<out List<AccountScore2CashBean>>>() {}.type
                        )
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    val dataDec = dataObject.getString("data")
                    if (!TextUtils.isEmpty(dataDec)) {
                        val jsonData =
                            JNISecurity.jDec(dataDec.replace("arsadata", ""))
                        KLog.e(jsonData)
                        // After decoding, data holds a parsed JSON array, which Gson maps to the
                        // list.
                        dataObject["data"] = JSON.parse(jsonData)
                        return try {
                            KODE.GSONA.fromJson<WanResponse<out List<AccountScore2CashBean>>>(
                                dataObject.toJSONString(),
                                object : TypeToken<WanResponse<out List<AccountScore2CashBean>>>() {}.type
                            )
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }
                    }
                }
            }
            // When data is cleared, Gson leaves the list empty in the mapped envelope, so callers
            // must handle that case.
            dataObject["data"] = null
            return try {
                KODE.GSONA.fromJson<WanResponse<out List<AccountScore2CashBean>>>(
                    dataObject.toJSONString(),
                    object : TypeToken<WanResponse<out List<AccountScore2CashBean>>>() {}.type
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }
        return null
    }

    /**
     * Submits a withdrawal as a POST with the fields number, score, type, dest_account and
     * dest_name. Unlike the other methods, a non-200 reply is still mapped: its raw body is handed
     * to Gson, so the caller can receive the server's error envelope.
     */
    suspend fun postAccountWithdrawData(
        number: Double,
        score: Int,
        type: Int,
        destAccount: String?,
        destName: String?
    ): WanResponse<AccountWithdrawBean>? {
        val userInfo = App.INSTANCE.userInfo ?: return WanResponse<AccountWithdrawBean>(
            -1,
            "",
            AccountWithdrawBean()
        )

        if (Api.interfaceapi == null) {
            //初始api
            getConfigAndInitPath()
        }
        // The token header and form fields are set on one builder chain, and post() ends the
        // chain.
        val callOkHttp = CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("user_withdraw"))
            .addHeader("access-token", userInfo.access_token)
            .add("number", Utils.getDecimalFormatString(number))
            .add("score", score.toString())
            .add("type", type.toString())
            .add("dest_account", destAccount)
            .add("dest_name", destName)
            .post()
        val bResult: WanResultResponse = callOkHttp.doNet()

        if (bResult.status != null && bResult.status == 200) {
            // For a 200 reply, the decoding is the same as in the GET methods.
            val dataObject: JSONObject = JSON.parseObject(bResult.data)
            val isenc = if (dataObject.containsKey("isenc")) {
                dataObject.getIntValue("isenc") //1 加密，
            } else -1
            val status = if (dataObject.containsKey("status")) {
                dataObject.getIntValue("status")
            } else -1
            if (status == 0) {
                if (isenc < 1) {
                    KLog.e("doResult" + WanResponse::class.java)
                    return try {
                        KODE.GSONA.fromJson<WanResponse<AccountWithdrawBean>>(
                            bResult.data,
                            object : TypeToken<WanResponse<AccountWithdrawBean>>() {}.type
                        )
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    // Encrypted withdrawal results are decoded the same way before mapping.
                    val dataDec = dataObject.getString("data")
                    if (!TextUtils.isEmpty(dataDec)) {
                        val jsonData =
                            JNISecurity.jDec(dataDec.replace("arsadata", ""))
                        KLog.e(jsonData)
                        dataObject["data"] = JSON.parse(jsonData)
                        return try {
                            KODE.GSONA.fromJson<WanResponse<AccountWithdrawBean>>(
                                dataObject.toJSONString(),
                                object : TypeToken<WanResponse<AccountWithdrawBean>>() {}.type
                            )
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }

                    }
                }
            }
            // This fallback covers a non-zero status or empty encrypted data, and returns the
            // envelope with data cleared.
            dataObject["data"] = null
            return try {
                KODE.GSONA.fromJson<WanResponse<AccountWithdrawBean>>(
                    dataObject.toJSONString(),
                    object : TypeToken<WanResponse<AccountWithdrawBean>>() {}.type
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        } else {
            //请求异常
            try {
                // This is the non-200 path. The whole raw body goes to Gson with no isenc or
                // status check, and a mapping failure gives null.
                return try {
                    KODE.GSONA.fromJson<WanResponse<AccountWithdrawBean>>(
                        bResult.data,
                        object : TypeToken<WanResponse<AccountWithdrawBean>>() {}.type
                    )
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Fetches the user's reading time. With no logged-in user it returns null rather than a
     * placeholder. A null result can therefore mean a missing user, a non-200 status or a mapping
     * failure.
     */
    suspend fun getReadTime(): WanResponse<out ReadTimeBean>? {
        App.INSTANCE.userInfo ?: return null

        if (Api.interfaceapi == null) {
            //初始api
            getConfigAndInitPath()
        }
        // The token is read again from App.INSTANCE.userInfo; the null check just above is what
        // guards the non-null assertion.
        val callOkHttp = CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("tasks_getuserreadtime"))
            .addHeader("access-token", App.INSTANCE.userInfo!!.access_token)
            .get()
        val bResult: WanResultResponse = callOkHttp.doNet()

        if (bResult.status != null && bResult.status == 200) {
            // The decoding matches the other methods.
            val dataObject: JSONObject = JSON.parseObject(bResult.data)
            val isenc = if (dataObject.containsKey("isenc")) {
                dataObject.getIntValue("isenc") //1 加密，
            } else -1
            val status = if (dataObject.containsKey("status")) {
                dataObject.getIntValue("status")
            } else -1
            if (status == 0) {
                if (isenc < 1) {
                    KLog.e("doResult" + WanResponse::class.java)
                    return try {
                        KODE.GSONA.fromJson<WanResponse<out ReadTimeBean>>(
                            bResult.data,
                            object : TypeToken<WanResponse<out ReadTimeBean>>() {}.type
                        )
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    // In the encrypted branch, the marker is stripped and the string goes through
                    // jDec before mapping.
                    val dataDec = dataObject.getString("data")
                    if (!TextUtils.isEmpty(dataDec)) {
                        val jsonData =
                            JNISecurity.jDec(dataDec.replace("arsadata", ""))
                        KLog.e(jsonData)
                        dataObject["data"] = JSON.parse(jsonData)
                        return try {
                            KODE.GSONA.fromJson<WanResponse<out ReadTimeBean>>(
                                dataObject.toJSONString(),
                                object : TypeToken<WanResponse<out ReadTimeBean>>() {}.type
                            )
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }
                    }
                }
            }
            // This fallback covers a non-zero status or empty encrypted data, and returns the
            // envelope with data cleared.
            dataObject["data"] = null
            return try {
                KODE.GSONA.fromJson<WanResponse<out ReadTimeBean>>(
                    dataObject.toJSONString(),
                    object : TypeToken<WanResponse<out ReadTimeBean>>() {}.type
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }
        return null
    }

    /**
     * Asks for the new-user gift, with gift_type fixed to "2", and returns null without a user. It
     * skips the Api.interfaceapi check, so it relies on an earlier request having loaded the
     * endpoint table through getConfigAndInitPath.
     */
    suspend fun queryNewUserGift(): WanResponse<out NewGiftInfoBean>? {
        App.INSTANCE.userInfo ?: return null

        // The elvis operator sends an empty token only if userInfo became null after the check
        // above.
        val callOkHttp = CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("newusergift"))
            .addHeader(
                "access-token",
                App.INSTANCE.userInfo?.access_token ?: ""
            )
            .add("gift_type", "2")
            .get()
        val bResult: WanResultResponse = callOkHttp.doNet()

        if (bResult.status != null && bResult.status == 200) {
            // The decoding matches the other methods.
            val dataObject: JSONObject = JSON.parseObject(bResult.data)
            val isenc = if (dataObject.containsKey("isenc")) {
                dataObject.getIntValue("isenc") //1 加密，
            } else -1
            val status = if (dataObject.containsKey("status")) {
                dataObject.getIntValue("status")
            } else -1
            if (status == 0) {
                if (isenc < 1) {
                    KLog.e("doResult" + WanResponse::class.java)
                    return try {
                        KODE.GSONA.fromJson<WanResponse<out NewGiftInfoBean>>(
                            bResult.data,
                            object : TypeToken<WanResponse<out NewGiftInfoBean>>() {}.type
                        )
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    val dataDec = dataObject.getString("data")
                    // In the encrypted branch, the marker is stripped and the string goes through
                    // jDec before mapping.
                    if (!TextUtils.isEmpty(dataDec)) {
                        val jsonData =
                            JNISecurity.jDec(dataDec.replace("arsadata", ""))
                        KLog.e(jsonData)
                        dataObject["data"] = JSON.parse(jsonData)
                        return try {
                            KODE.GSONA.fromJson<WanResponse<out NewGiftInfoBean>>(
                                dataObject.toJSONString(),
                                object : TypeToken<WanResponse<out NewGiftInfoBean>>() {}.type
                            )
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }
                    }
                }
            }
            // This fallback covers a non-zero status or empty encrypted data, and returns the
            // envelope with data cleared.
            dataObject["data"] = null
            return try {
                KODE.GSONA.fromJson<WanResponse<out NewGiftInfoBean>>(
                    dataObject.toJSONString(),
                    object : TypeToken<WanResponse<out NewGiftInfoBean>>() {}.type
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }
        // Null here means the HTTP status was missing or not 200.
        return null
    }

}
