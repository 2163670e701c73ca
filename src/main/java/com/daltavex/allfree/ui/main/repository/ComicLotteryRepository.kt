/*
 * Wraps the lottery and share endpoints: reading lottery info, making a draw, reporting a share
 * and claiming a share award. Every method follows the same order: return null at once when no
 * user is logged in, load the API paths if they are missing, send the request with the user's
 * access token as a header, and parse the body with Gson into a WanResponse of that endpoint's
 * type. Unlike the author lookup, none of them checks the transport status or an "isenc" flag. The
 * body is parsed as it is, and a parse error only leaves the result null.
 */
package com.daltavex.allfree.ui.main.repository

import com.canyinghao.canokhttp.CanOkHttp
import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.App
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseRepository
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.model.ComicLotteryInfoBean
import com.daltavex.allfree.model.GoLotteryBean
import com.daltavex.allfree.model.WanResponse

class ComicLotteryRepository : BaseRepository() {

    /**
     *  抽奖信息
     */
    suspend fun getLotteryInfo(): WanResponse<ComicLotteryInfoBean>? {
        // With no userInfo there is no access token to send, so the method stops here; the later
        // !! is only reached when userInfo was non-null at this check.
        App.INSTANCE.userInfo ?: return null
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }

        // A GET with no parameters; the server can tell the user only from the access-token
        // header.
        val get = CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("luckdraw_getinfo"))
            .addHeader("access-token", App.INSTANCE.userInfo!!.access_token)
            .get()
        val result = doNet(get)
        var rData: WanResponse<ComicLotteryInfoBean>? = null
        val dataResponse = result.data
        val rType = object : TypeToken<WanResponse<ComicLotteryInfoBean>>() {}.type
        try {
            rData = KODE.GSONA.fromJson(dataResponse, rType)
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return rData
    }

    /**
     *  去抽奖
     */
    suspend fun goLottery(): WanResponse<GoLotteryBean>? {
        App.INSTANCE.userInfo ?: return null
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }

        // A POST with no form fields; as with the info call, the user is identified by the token
        // header alone.
        val get = CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("luckdraw_luckdraw"))
            .addHeader("access-token", App.INSTANCE.userInfo!!.access_token)
            .post()
        val result = doNet(get)
        var rData: WanResponse<GoLotteryBean>? = null
        val dataResponse = result.data
        val rType = object : TypeToken<WanResponse<GoLotteryBean>>() {}.type
        try {
            rData = KODE.GSONA.fromJson(dataResponse, rType)
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return rData
    }

    /**
     *  分享
     */
    suspend fun postShare(
        comicId: String, platform: String,
    ): WanResponse<String>? {
        App.INSTANCE.userInfo ?: return null
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }

        // The platform, a fixed action value of "share" and the comic id are sent as form fields.
        val get = CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("share"))
            .addHeader("access-token", App.INSTANCE.userInfo!!.access_token)
            .add("platform", platform)
            .add("action", "share")
            .add("comicid", comicId)
            .post()
        val result = doNet(get)
        val dataResponse = result.data
        val rType = object : TypeToken<WanResponse<String>>() {}.type
        var rData: WanResponse<String>? = null
        try {
            rData = KODE.GSONA.fromJson(dataResponse, rType)
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return rData
    }

    /**
     *  获取分享奖励
     */
    suspend fun getShareAward(awardId: String): WanResponse<Boolean>? {
        App.INSTANCE.userInfo ?: return null
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }

        // The caller's awardId goes to the server under the field name "transaction_id".
        val get = CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("luckdraw_awardprize"))
            .addHeader("access-token", App.INSTANCE.userInfo!!.access_token)
            .add("transaction_id", awardId)
            .post()
        val result = doNet(get)
        var rData: WanResponse<Boolean>? = null
        val dataResponse = result.data
        // The reply's data is read as a Boolean.
        val rType = object : TypeToken<WanResponse<Boolean>>() {}.type
        try {
            rData = KODE.GSONA.fromJson(dataResponse, rType)
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return rData
    }

}
