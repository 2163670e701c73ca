/*
 * Wraps five backend calls for the reader screen: a recommendation list, a new-user gift query, a
 * gift claim, an ad-watch score report and the user's read time. Each call builds a CanOkHttp
 * request from an interface key resolved by Api.getUrlByinterfaceapi, runs it through doNet, and
 * then applies the same body handling. The body's status and isenc fields choose between parsing
 * the raw text, replacing data with the JNISecurity.jDec result, or parsing with data blanked to
 * null. Every call except the recommendation fetch needs App.INSTANCE.userInfo to be set and
 * returns null without any request when it is missing. A null result means an HTTP status other
 * than 200 or a Gson parse failure.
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
import com.daltavex.allfree.model.NewGiftGetBean
import com.daltavex.allfree.model.NewGiftInfoBean
import com.daltavex.allfree.model.ReadTimeBean
import com.daltavex.allfree.model.WanResponse
import com.socks.library.KLog

/**
 * Keeps no state of its own; every method reads the user's access token from App.INSTANCE when
 * called, so the header shows the login state at that moment.
 */
class ReaderActRepository : BaseRepository() {
    /**
     * Unlike the other methods it does not require a logged-in user; with no user the access-token
     * header is sent as an empty string.
     */
    suspend fun getComicRecommend(): WanResponse<List<String>>? {
        // The return statements inside apply leave getComicRecommend itself because apply is
        // inline, so the result comes from the branch the response body selects.
        CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("flow_recommend"))
                .addHeader("access-token" , App.INSTANCE.userInfo?.access_token ?: "")
                .get().doNet().apply {
                    // Only HTTP 200 goes on to body parsing; any other status reaches the final
                    // return null without reading data.
                    if (status== 200){
                        // The body is parsed once as a fastjson object so that the control fields
                        // can be read, and the later branches may rewrite its data entry.
                        val rootJO = JSON.parseObject(data)
                        // A missing isenc key becomes -1, which fails the greater-than-zero test
                        // below, so such a body is handled as plain text.
                        val isenc = if (rootJO.containsKey("isenc")) rootJO.getIntValue("isenc") else -1
                        // A missing status key becomes -1, so such a body counts as a failure and
                        // takes the data-nulling path below.
                        val statusT = if (rootJO.containsKey("status")) rootJO.getIntValue("status") else -1
                        // A body-level status of 0 is the only success case; for example
                        // {"status":2,"data":"x"} skips this block and comes back as a WanResponse
                        // whose data is null.
                        if (statusT == 0){
                            // An isenc of 0 or any negative value, including the -1 default, means
                            // the data field already holds usable JSON.
                            if (isenc <= 0){
                                var errcode = WanResponse::class.java.toString()
                                KLog.e("doResult$errcode")
                                return try {
                                    // The raw response text is parsed here, not the fastjson
                                    // object, so the body reaches Gson exactly as the server sent
                                    // it.
                                    KODE.GSONA.fromJson(data ,
                                            object : TypeToken<WanResponse<List<String>>>() {}.type)
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                    null
                                }
                            }else{
                                // encrypted payload: strip the marker and decrypt natively
                                val decdata = rootJO.getString("data")
                                // An empty or missing data string skips jDec and falls through to
                                // the data-nulling parse after this block, so the caller still
                                // gets status and other fields.
                                if (!TextUtils.isEmpty(decdata)){
                                    // Every occurrence of the marker is removed before the call;
                                    // for example "arsadataXYZ" becomes "XYZ", and only that
                                    // remainder goes to jDec.
                                    var tmpD =JNISecurity.jDec(decdata.replace("arsadata",""))
                                    KLog.e(tmpD)
                                    // The jDec text is parsed back into a JSON value and replaces
                                    // the string under data, so Gson then sees a structured list,
                                    // not a quoted string.
                                    rootJO.put("data",JSON.parse(tmpD))
                                    return try {
                                        // The rewritten object is serialized back to text because
                                        // Gson cannot read the fastjson object directly.
                                        KODE.GSONA.fromJson(rootJO.toJSONString(),
                                                object : TypeToken<WanResponse<List<String>>>() {}.type)
                                    } catch (e: Throwable) {
                                        e.printStackTrace()
                                        null
                                    }
                                }
                            }
                        }
                        // Reached when status is not 0, or when an isenc body has empty data; data
                        // is cleared so that Gson reads only the remaining fields, and the caller
                        // should check status before using data.
                        rootJO.put("data",null)
                        return try {
                            KODE.GSONA.fromJson(rootJO.toJSONString(),
                                    object : TypeToken<WanResponse<List<String>>>() {}.type)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }
                    }
                    // Non-200 HTTP responses end here with null; a parse failure in any branch
                    // above also gives null after its stack trace is printed.
                    return null
                }
    }





    /**
     * Returns null at once when no user is logged in; otherwise it asks the newusergift endpoint
     * about gift type 1 with a GET request and uses the shared status and isenc handling.
     */
    suspend fun queryNewUserGift(): WanResponse<NewGiftInfoBean>? {
        // userInfo is read again for the header below, so the null check here and the header value
        // each come from separate reads.
        if (App.INSTANCE.userInfo != null){
            // gift_type is fixed at the string "1" for this query, while getNewUserGift takes the
            // type from its caller.
            CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("newusergift"))
                    .addHeader("access-token" , App.INSTANCE.userInfo?.access_token ?: "")
                    .add("gift_type","1")
                    .get().doNet().apply {
                        if (status== 200){
                            val rootJO = JSON.parseObject(data)
                            val isenc = if (rootJO.containsKey("isenc")) rootJO.getIntValue("isenc") else -1
                            val statusT = if (rootJO.containsKey("status")) rootJO.getIntValue("status") else -1
                            if (statusT == 0){
                                if (isenc <= 0){
                                    var errcode = WanResponse::class.java.toString()
                                    KLog.e("doResult$errcode")
                                    return try {
                                        KODE.GSONA.fromJson(data ,
                                                object : TypeToken<WanResponse<NewGiftInfoBean>>() {}.type)
                                    } catch (e: Throwable) {
                                        e.printStackTrace()
                                        null
                                    }
                                }else{
                                    // encrypted payload: strip the marker and decrypt natively
                                    val decdata = rootJO.getString("data")
                                    if (!TextUtils.isEmpty(decdata)){
                                        var tmpD =JNISecurity.jDec(decdata.replace("arsadata",""))
                                        KLog.e(tmpD)
                                        rootJO.put("data",JSON.parse(tmpD))
                                        return try {
                                            KODE.GSONA.fromJson(rootJO.toJSONString(),
                                                    object : TypeToken<WanResponse<NewGiftInfoBean>>() {}.type)
                                        } catch (e: Throwable) {
                                            e.printStackTrace()
                                            null
                                        }
                                    }
                                }
                            }
                            rootJO.put("data",null)
                            return try {
                                KODE.GSONA.fromJson(rootJO.toJSONString(),
                                        object : TypeToken<WanResponse<NewGiftInfoBean>>() {}.type)
                            } catch (e: Throwable) {
                                e.printStackTrace()
                                null
                            }
                        }
                        return null
                    }

        }else{
            return null
        }

    }

    /**
     * Claims a gift through a POST to getnewusergift; the gift_type Int is sent as its decimal
     * string, so 2 is sent as "2".
     */
    suspend fun getNewUserGift(gift_type: Int): WanResponse<NewGiftGetBean>? {
        if (App.INSTANCE.userInfo != null){
            // Body handling is the same as in getComicRecommend, typed to NewGiftGetBean; a body
            // with status other than 0 still returns a response object, with null data.
            CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("getnewusergift"))
                    .addHeader("access-token" , App.INSTANCE.userInfo?.access_token ?: "")
                    .add("gift_type",gift_type.toString())
                    .post().doNet().apply {
                        if (status== 200){
                            val rootJO = JSON.parseObject(data)
                            val isenc = if (rootJO.containsKey("isenc")) rootJO.getIntValue("isenc") else -1
                            val statusT = if (rootJO.containsKey("status")) rootJO.getIntValue("status") else -1
                            if (statusT == 0){
                                if (isenc <= 0){
                                    var errcode = WanResponse::class.java.toString()
                                    KLog.e("doResult$errcode")
                                    return try {
                                        KODE.GSONA.fromJson(data ,
                                                object : TypeToken<WanResponse<NewGiftGetBean>>() {}.type)
                                    } catch (e: Throwable) {
                                        e.printStackTrace()
                                        null
                                    }
                                }else{
                                    // encrypted payload: strip the marker and decrypt natively
                                    val decdata = rootJO.getString("data")
                                    if (!TextUtils.isEmpty(decdata)){
                                        var tmpD =JNISecurity.jDec(decdata.replace("arsadata",""))
                                        KLog.e(tmpD)
                                        rootJO.put("data",JSON.parse(tmpD))
                                        return try {
                                            KODE.GSONA.fromJson(rootJO.toJSONString(),
                                                    object : TypeToken<WanResponse<NewGiftGetBean>>() {}.type)
                                        } catch (e: Throwable) {
                                            e.printStackTrace()
                                            null
                                        }
                                    }
                                }
                            }
                            rootJO.put("data",null)
                            return try {
                                KODE.GSONA.fromJson(rootJO.toJSONString(),
                                        object : TypeToken<WanResponse<NewGiftGetBean>>() {}.type)
                            } catch (e: Throwable) {
                                e.printStackTrace()
                                null
                            }
                        }
                        return null
                    }

        }else{
            return null
        }
    }


    /**
     * Reports an ad view by posting advertise_id, position and times exactly as the caller passes
     * them; no check is made on these strings.
     */
    suspend fun postAddScore(id: String,position: String,times: String): WanResponse<Int>? {
        if (App.INSTANCE.userInfo != null){
            // The result is typed as WanResponse<Int>, so the decoded or raw data must be a single
            // JSON number for the Gson parse to succeed; if it fails, null is returned.
            CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("advertise_addscore"))
                    .addHeader("access-token" , App.INSTANCE.userInfo?.access_token ?: "")
                    .add("advertise_id",id)
                    .add("position",position)
                    .add("times",times)
                    .post().doNet().apply {
                        if (status== 200){
                            val rootJO = JSON.parseObject(data)
                            val isenc = if (rootJO.containsKey("isenc")) rootJO.getIntValue("isenc") else -1
                            val statusT = if (rootJO.containsKey("status")) rootJO.getIntValue("status") else -1
                            if (statusT == 0){
                                if (isenc <= 0){
                                    var errcode = WanResponse::class.java.toString()
                                    KLog.e("doResult$errcode")
                                    return try {
                                        KODE.GSONA.fromJson(data ,
                                                object : TypeToken<WanResponse<Int>>() {}.type)
                                    } catch (e: Throwable) {
                                        e.printStackTrace()
                                        null
                                    }
                                }else{
                                    // encrypted payload: strip the marker and decrypt natively
                                    val decdata = rootJO.getString("data")
                                    if (!TextUtils.isEmpty(decdata)){
                                        var tmpD =JNISecurity.jDec(decdata.replace("arsadata",""))
                                        KLog.e(tmpD)
                                        rootJO.put("data",JSON.parse(tmpD))
                                        return try {
                                            KODE.GSONA.fromJson(rootJO.toJSONString(),
                                                    object : TypeToken<WanResponse<Int>>() {}.type)
                                        } catch (e: Throwable) {
                                            e.printStackTrace()
                                            null
                                        }
                                    }
                                }
                            }
                            rootJO.put("data",null)
                            return try {
                                KODE.GSONA.fromJson(rootJO.toJSONString(),
                                        object : TypeToken<WanResponse<Int>>() {}.type)
                            } catch (e: Throwable) {
                                e.printStackTrace()
                                null
                            }
                        }
                        return null
                    }

        }else{
            return null
        }
    }

    /**
     * Fetches the user's read time and, unlike the other calls, may first run getConfigAndInitPath
     * when Api.interfaceapi is still null.
     */
    suspend fun getReadTime(): WanResponse<ReadTimeBean>? {
        if (App.INSTANCE.userInfo != null){
            // The check makes sure getConfigAndInitPath runs before getUrlByinterfaceapi is asked
            // for the tasks_getuserreadtime key, and only when Api.interfaceapi has not yet been
            // set.
            if (Api.interfaceapi == null){
                getConfigAndInitPath()
            }
            // The header uses a non-null assertion on userInfo, unlike the empty-string fallback
            // in the other methods, so it relies on the check above still holding.
            CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("tasks_getuserreadtime"))
                    .addHeader("access-token" , App.INSTANCE.userInfo!!.access_token )
                    .get().doNet().apply {
                        if (status== 200){
                            val rootJO = JSON.parseObject(data)
                            val isenc = if (rootJO.containsKey("isenc")) rootJO.getIntValue("isenc") else -1
                            val statusT = if (rootJO.containsKey("status")) rootJO.getIntValue("status") else -1
                            if (statusT == 0){
                                if (isenc <= 0){
                                    var errcode = WanResponse::class.java.toString()
                                    KLog.e("doResult$errcode")
                                    return try {
                                        KODE.GSONA.fromJson(data ,
                                                object : TypeToken<WanResponse<ReadTimeBean>>() {}.type)
                                    } catch (e: Throwable) {
                                        e.printStackTrace()
                                        null
                                    }
                                }else{
                                    // encrypted payload: strip the marker and decrypt natively
                                    val decdata = rootJO.getString("data")
                                    if (!TextUtils.isEmpty(decdata)){
                                        var tmpD =JNISecurity.jDec(decdata.replace("arsadata",""))
                                        KLog.e(tmpD)
                                        rootJO.put("data",JSON.parse(tmpD))
                                        return try {
                                            KODE.GSONA.fromJson(rootJO.toJSONString(),
                                                    object : TypeToken<WanResponse<ReadTimeBean>>() {}.type)
                                        } catch (e: Throwable) {
                                            e.printStackTrace()
                                            null
                                        }
                                    }
                                }
                            }
                            rootJO.put("data",null)
                            return try {
                                KODE.GSONA.fromJson(rootJO.toJSONString(),
                                        object : TypeToken<WanResponse<ReadTimeBean>>() {}.type)
                            } catch (e: Throwable) {
                                e.printStackTrace()
                                null
                            }
                        }
                        // As in the other methods, a non-200 HTTP status gives null here, so
                        // callers cannot tell a transport failure from a parse failure by the
                        // return value alone.
                        return null
                    }

        }else{
            // No request is made without a logged-in user, so getConfigAndInitPath is not reached
            // on this path either.
            return null
        }
    }
}
