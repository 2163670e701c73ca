/*
 * Fetches and submits user feedback over HTTP: it lists the signed-in user's feedback, loads one
 * item and its replies, adds a reply, gets an image upload token and sends new feedback. Each
 * method first calls getConfigAndInitPath() from the base class when Api.interfaceapi is null,
 * then builds a CanOkHttp request, runs it with the suspending doNet() and parses response.data
 * with KODE.GSONA into a WanResponse of the matching type. A parse failure is caught and printed,
 * so the caller gets null or a -1 status instead of an exception. Only the list and send calls
 * read App.INSTANCE.userInfo and send its access token.
 */
package com.daltavex.allfree.ui.mine.repository

import android.text.TextUtils
import com.canyinghao.canokhttp.CanOkHttp
import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.App
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseRepository
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.ImageAuthBean
import com.daltavex.allfree.model.MyFeedbackDetailMuchItemBean
import com.daltavex.allfree.model.ResultBean
import com.daltavex.allfree.model.UpImageAuthMoreBean
import com.daltavex.allfree.model.UserFeedBackMeBean
import com.daltavex.allfree.model.WanResponse

class MyFeedBackRepository : BaseRepository() {

    /**
     * With no signed-in user this returns status -1 and an empty list without any network call.
     * Otherwise it returns the parsed server reply, or null if parsing throws.
     */
    suspend fun getMyFeedBackData(): WanResponse<List<UserFeedBackMeBean>?>? {
        var result: WanResponse<List<UserFeedBackMeBean>?>? = null
        val userInfo = App.INSTANCE.userInfo
        if (userInfo == null) {
            result = WanResponse(-1, "", ArrayList())
            return result
        }
        var interfaceapi = Api.interfaceapi
        // The config step is awaited before getUrlByinterfaceapi is called, so the URL is built
        // only after that setup has run.
        if (interfaceapi == null) {
            getConfigAndInitPath()
        }
        val builder =
            CanOkHttp
                .getInstance()
                .url(Api.getUrlByinterfaceapi("getmyfeedback"))
                .addHeader("access-token", userInfo.access_token)
                .add("appid", Constants.comment_appid ?: "24")
                .get()
        val resultResponse = builder.doNet()

        val response = resultResponse
        try {
            val data = response.data
            // The anonymous TypeToken subclass keeps the generic list element type at runtime, so
            // Gson builds UserFeedBackMeBean items and not untyped maps.
            val mType = object : TypeToken<WanResponse<List<UserFeedBackMeBean>>>() {
            }.type
            result = KODE.GSONA.fromJson(data, mType)
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return result
    }

    /**
     * Only the token request reaches the server here. The six form values are not sent but are
     * copied into an UpImageAuthMoreBean together with the returned token.
     */
    suspend fun getFeedbackImageToken(
        content: String,
        contact: String,
        phone: String,
        qq: String,
        typeStr: String,
        uploadFilePath: String
    ): WanResponse<UpImageAuthMoreBean?>? {
        var result: WanResponse<ImageAuthBean?>? = null
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }
        val pairBuilder = CanOkHttp
            .getInstance()
            .url(Api.getUrlByinterfaceapi("getfeedbackimagetoken"))
            .get()
        val resultResponse = pairBuilder.doNet()

        val response = resultResponse
        try {
            val data = response.data
            val mType = object : TypeToken<WanResponse<ImageAuthBean>>() {
            }.type
            result = KODE.GSONA.fromJson(data, mType)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        // Only status 0 counts as success. Any other status, a null parse result or a thrown parse
        // error all end in WanResponse(-1, "", null), so the server's message is dropped on
        // failure.
        if (result != null && result.status == 0) {
            val upImageAuthBean = UpImageAuthMoreBean()
            upImageAuthBean.content = content
            upImageAuthBean.contact = contact
            upImageAuthBean.phone = phone
            upImageAuthBean.qq = qq
            upImageAuthBean.typeStr = typeStr
            upImageAuthBean.uploadFilePath = uploadFilePath
            // A missing token payload is replaced by an empty ImageAuthBean, so a successful
            // result never carries a null imageAuthBean.
            upImageAuthBean.imageAuthBean = result.data ?: ImageAuthBean()
            return WanResponse(0, result.message, upImageAuthBean)
        }
        return WanResponse(-1, "", null)
    }

    /**
     * No access-token header is sent here; the request carries only the feedback id as the "id"
     * parameter. It returns null if parsing throws.
     */
    suspend fun getFeedbackInfo(feedbackId: String): WanResponse<UserFeedBackMeBean?>? {
        var result: WanResponse<UserFeedBackMeBean?>? = null
        var interfaceapi = Api.interfaceapi
        if (interfaceapi == null) {
            getConfigAndInitPath()
        }
        val urlByinterfaceapi = Api.getUrlByinterfaceapi("getfeedbackinfo")
        val pairBuilder: CanOkHttp = CanOkHttp.getInstance().url(urlByinterfaceapi)
            .add("id", feedbackId).get()
        val resultResponse = pairBuilder.doNet()

        val response = resultResponse
        try {
            val data = response.data
            val mType = object : TypeToken<WanResponse<UserFeedBackMeBean>>() {
            }.type
            result = KODE.GSONA.fromJson(data, mType)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return result
    }

    /**
     * This follows the same flow as getFeedbackInfo but calls the getfeedbackreplylist endpoint
     * and parses a list of MyFeedbackDetailMuchItemBean.
     */
    suspend fun getFeedbackDetailReplyListData(feedbackId: String): WanResponse<List<MyFeedbackDetailMuchItemBean>?>? {
        var result: WanResponse<List<MyFeedbackDetailMuchItemBean>?>? = null
        var interfaceapi = Api.interfaceapi
        if (interfaceapi == null) {
            getConfigAndInitPath()
        }
        val urlByinterfaceapi = Api.getUrlByinterfaceapi("getfeedbackreplylist")
        val pairBuilder: CanOkHttp = CanOkHttp.getInstance().url(urlByinterfaceapi)
            .add("id", feedbackId).get()
        val resultResponse = pairBuilder.doNet()

        val response = resultResponse
        try {
            val data = response.data
            val mType = object : TypeToken<WanResponse<List<MyFeedbackDetailMuchItemBean>>>() {
            }.type
            result = KODE.GSONA.fromJson(data, mType)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return result
    }

    /**
     * The id and content go in a POST request, and like the detail calls no token header is
     * attached.
     */
    suspend fun postAddReply(feedbackId: String, content: String): WanResponse<ResultBean?>? {
        var result: WanResponse<ResultBean?>? = null
        var interfaceapi = Api.interfaceapi
        if (interfaceapi == null) {
            getConfigAndInitPath()
        }
        val urlByinterfaceapi = Api.getUrlByinterfaceapi("addreply")
        val pairBuilder: CanOkHttp = CanOkHttp.getInstance().url(urlByinterfaceapi)
            .add("id", feedbackId)
            .add("content", content).post()
        val resultResponse = pairBuilder.doNet()
        val response = resultResponse
        try {
            val data = response.data
            val mType = object : TypeToken<WanResponse<ResultBean>>() {
            }.type
            result = KODE.GSONA.fromJson(data, mType)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return result
    }

    /**
     * With no signed-in user this returns status -1 with an empty string payload and makes no
     * network call.
     */
    suspend fun postSendFeedBack(
        content: String,
        contact: String,
        phone: String,
        qq: String,
        typeStr: String,
        imgUrl: String?
    ): WanResponse<String?>? {
        var result: WanResponse<String?>? = null
        val userInfo = App.INSTANCE.userInfo
        if (userInfo == null) {
            result = WanResponse(-1, "", "")
            return result
        }
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }
        // The builder is kept in a variable because the optional fields are added conditionally
        // after the chained required ones. post() is called only once every field has been added.
        val instance = CanOkHttp.getInstance()
        instance.url(Api.getUrlByinterfaceapi("send_feedbackv2"))
            .addHeader("access-token", userInfo.access_token)
            .add("content", content)
            .add("appinfo", Utils.getPhoneInfo())
            .add("typestr", typeStr)
        // Empty values are left out, so the server sees a missing field instead of a blank one.
        // For example, contact "" with phone "123" sends only phone.
        if (!TextUtils.isEmpty(contact)) {
            instance.add("contact", contact)
        }
        if (!TextUtils.isEmpty(phone)) {
            instance.add("phone", phone)
        }
        if (!TextUtils.isEmpty(qq)) {
            instance.add("qq", qq)
        }
        // TextUtils.isEmpty returns true for null, so the !! is reached only when imgUrl is
        // non-null and non-empty.
        if (!TextUtils.isEmpty(imgUrl)) {
            instance.add("imgurl", imgUrl!!)
        }
        val builder = instance.post()
        val resultResponse = builder.doNet()
        val response = resultResponse
        try {
            val data = response.data
            val mType = object : TypeToken<WanResponse<String?>>() {
            }.type
            // The success payload is parsed as a nullable String. The result stays null if the
            // body is not valid JSON for this type.
            result = KODE.GSONA.fromJson(data, mType)
        } catch (t: Throwable) {
            t.printStackTrace()

        }
        return result
    }

}
