/*
 * Three suspend calls against the user-profile endpoints: change one profile field, get upload
 * authorization for a head image, and fetch the profile. Each reads the access token from
 * App.INSTANCE.userInfo and builds a CanOkHttp request. It runs the request through doNet and then
 * rewrites the returned JSON envelope before Gson turns it into a typed response. When the isenc
 * flag is set, the payload is decrypted natively and put back into the envelope, so Gson always
 * parses plain JSON. When no user is logged in, a default response is returned and no request is
 * sent.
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
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.ImageAuthBean
import com.daltavex.allfree.model.UserDataBean
import com.daltavex.allfree.model.UserExtraValueBean
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.model.WanResultResponse
import com.daltavex.allfree.ui.mine.viewmodel.UpdateResponse
import com.socks.library.KLog

/**
 * Holds no fields; the only shared state is App.INSTANCE.userInfo, which is read, and
 * Api.interfaceapi, which may be set up.
 */
class UserInfoEditActRepository : BaseRepository()  {
    /**
     * Sends type as "action" and value as "value". Returns null when the result status is not 200
     * or when Gson throws.
     */
    suspend fun setUserInfo(
        type: String,
        value: String,
        extraValue: UserExtraValueBean? = null
    ): UpdateResponse<String>? {
        // With no logged-in user this returns a non-null UpdateResponse(false, "", "") without
        // touching the network, so callers get a failure object here but null for network or parse
        // failures.
        val bean = App.INSTANCE.userInfo ?: return UpdateResponse(false, "", "")
        // Api.getUrlByinterfaceapi depends on the interface path, so this set-up step must run
        // before the URL on the next line is built.
        if(Api.interfaceapi==null){
            getConfigAndInitPath()
        }
        val request = CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("setuserinfo"))
        request.addHeader("access-token", bean.access_token)
        request.add("action", type)
        request.add("value", value)

        // The three lunar and zodiac fields are sent only together, and only when extraValue is
        // given.
        extraValue?.let {
            request.add("birthdate_lunar", it.birthdate_lunar)
            request.add("zodiacs", it.zodiacs)
            request.add("chinese_zodiacs", it.chinese_zodiacs)
        }

        // This is a POST, while the two fetch methods below use GET.
        val resultResponse = request.post().doNet()
        var dval: UpdateResponse<String>? = null


        // Only status 200 is parsed. Any other value skips every branch below, so dval stays null.
        if (resultResponse.status == 200) {
            //这里得到的这个字段isEncrypt不是后台返回的,后台返回isenc,不一致，所以这里自己定义一下解密
            val`object` = JSON.parseObject(resultResponse.data)
            // The -1 defaults matter. A body without isenc counts as plaintext because -1 < 1. A
            // body without status takes the failure branch because -1 != 0.
            var isEncrypt = -1
            var status = -1
            if (`object`.containsKey("isenc")) {
                isEncrypt = `object`.getIntValue("isenc")
            }
            if (`object`.containsKey("status")) {
                status = `object`.getIntValue("status")
            }
            // Only status 0 keeps the payload. Any other value, for example 1 or the -1 default,
            // drops data below.
            if (status == 0) {
                // isenc of 0, a negative value, or missing means data is already plain JSON, so
                // the raw body goes straight to Gson.
                if (isEncrypt < 1) {
                    KLog.e("doResult" + UpdateResponse::class.java)

                    try {
                        dval = KODE.GSONA.fromJson<UpdateResponse<String>>(
                            resultResponse.data,
                            object : TypeToken<UpdateResponse<String>>() {

                            }.type
                        )
                    } catch (throwable: Throwable) {

                        throwable.printStackTrace()
                    }



                } else {


                    // When encrypted, data is read as a string holding the cipher text, not as a
                    // nested object.
                    var data = `object`.getString("data")

                    if (!TextUtils.isEmpty(data)) {
                        // Every occurrence of the literal marker is removed before jDec.
                        // JSON.parse then turns the decrypted text into a real object or array, so
                        // that after re-serialising, data is nested JSON rather than a quoted
                        // string.
                        data = data.replace("arsadata", "")
                        data = JNISecurity.jDec(data)
                        KLog.e(data)
                        `object`.put("data", JSON.parse(data))
                        data = `object`.toJSONString()

                        try {
                            dval = KODE.GSONA.fromJson<UpdateResponse<String>>(
                                data,
                                object : TypeToken<UpdateResponse<String>>() {

                                }.type
                            )
                        } catch (throwable: Throwable) {

                            throwable.printStackTrace()
                        }
                    } else {
                        // An empty or missing encrypted payload becomes JSON null, so the envelope
                        // still parses and dval holds a response whose data is null.
                        `object`.put("data", null)
                        data = `object`.toJSONString()
                        try {
                            dval = KODE.GSONA.fromJson<UpdateResponse<String>>(
                                data,
                                object : TypeToken<UpdateResponse<String>>() {

                                }.type
                            )
                        } catch (throwable: Throwable) {

                            throwable.printStackTrace()
                        }
                    }

                }
            } else {
                // On a non-zero status the payload is discarded. Gson then parses only the other
                // envelope fields, whatever shape the error body had.
                `object`.put("data", null)
                val data = `object`.toJSONString()
                try {
                    dval = KODE.GSONA.fromJson<UpdateResponse<String>>(
                        data,
                        object : TypeToken<UpdateResponse<String>>() {

                        }.type
                    )
                } catch (throwable: Throwable) {

                    throwable.printStackTrace()
                }
            }

        }
        // Null means a non-200 result or a Gson failure. A response with null data means an error
        // status or an empty encrypted payload.
        return dval
    }

    /**
     * Asks for head-image upload credentials by sending authtype "headimg" and the app version.
     * The response handling is the same as in setUserInfo, but typed to
     * WanResponse<ImageAuthBean>.
     */
    suspend fun getUpToken(
    ): WanResponse<ImageAuthBean>?{
        // With no user, this returns WanResponse(-1, "", ImageAuthBean()) without a request,
        // unlike the null returned for transport or parse failures.
        val bean = App.INSTANCE.userInfo ?: return WanResponse(-1, "", ImageAuthBean())
        if(Api.interfaceapi==null){
            getConfigAndInitPath()
        }
        val request = CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("getuseruploadauth"))
        request.addHeader("access-token", bean.access_token)
        request.add("authtype", "headimg")
        request.add("client-version", Utils.getVersion())

        // The parameters added above go with a GET here, not a POST body as in setUserInfo.
        val resultResponse = request.get().doNet()
        var dval: WanResponse<ImageAuthBean>? = null


        if (resultResponse.status == 200) {
            //这里得到的这个字段isEncrypt不是后台返回的,后台返回isenc,不一致，所以这里自己定义一下解密
            val`object` = JSON. parseObject(resultResponse.data)
            var isEncrypt = -1
            var status = -1
            if (`object`.containsKey("isenc")) {
                isEncrypt = `object`.getIntValue("isenc")
            }
            if (`object`.containsKey("status")) {
                status = `object`.getIntValue("status")
            }
            // Same rule as setUserInfo: only status 0 keeps data; anything else, including a
            // missing status, nulls it.
            if (status == 0) {
                if (isEncrypt  < 1) {
                    KLog.e("doResult" + WanResponse::class.java)

                    try {
                        dval = KODE.GSONA.fromJson<WanResponse<ImageAuthBean>>(
                            resultResponse.data,
                            object : TypeToken<WanResponse<ImageAuthBean>>() {

                            }.type
                        )
                    } catch (throwable: Throwable) {

                        throwable.printStackTrace()
                    }



                } else {


                    var data = `object`.getString("data")

                    if (!TextUtils.isEmpty(data)) {
                        // Strips the marker, then decrypts. The decrypted text must be valid JSON,
                        // because JSON.parse on the following lines is not guarded by the try
                        // block.
                        data = data.replace("arsadata", "")
                        data = JNISecurity.jDec(data)
                        KLog.e(data)
                        `object`.put("data", JSON. parse(data))
                        data = `object`.toJSONString()

                        try {
                            dval = KODE.GSONA.fromJson<WanResponse<ImageAuthBean>>(
                                data,
                                object : TypeToken<WanResponse<ImageAuthBean>>() {

                                }.type
                            )
                        } catch (throwable: Throwable) {

                            throwable.printStackTrace()
                        }
                    } else {
                        // An empty encrypted payload becomes null data rather than an empty
                        // ImageAuthBean.
                        `object`.put("data", null)
                        data = `object`.toJSONString()
                        try {
                            dval = KODE.GSONA.fromJson<WanResponse<ImageAuthBean>>(
                                data,
                                object : TypeToken<WanResponse<ImageAuthBean>>() {

                                }.type
                            )
                        } catch (throwable: Throwable) {

                            throwable.printStackTrace()
                        }
                    }

                }
            } else {
                // With an error status, the ImageAuthBean payload is dropped, so dval carries the
                // envelope with null data.
                `object`.put("data", null)
                val data = `object`.toJSONString()
                try {
                    dval = KODE.GSONA.fromJson<WanResponse<ImageAuthBean>>(
                        data,
                        object : TypeToken<WanResponse<ImageAuthBean>>() {

                        }.type
                    )
                } catch (throwable: Throwable) {

                    throwable.printStackTrace()
                }
            }

        }
        // Callers must handle null as well as a response whose data is null.
        return dval
    }

    /**
     * Fetches the profile of the logged-in user. The out projection on the return type lets the
     * WanResponse<UserDataBean> built below be returned directly.
     */
    suspend fun getUserData(): WanResponse<out UserDataBean>? {
        // Without a logged-in user this returns WanResponse(-1, "", UserDataBean()) and sends no
        // request.
        val bean = App.INSTANCE.userInfo ?: return WanResponse(-1, "", UserDataBean())
        if(Api.interfaceapi==null){
            getConfigAndInitPath()
        }
        val request = CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("getuserprofiles"))
        request.addHeader("access-token", bean.access_token)
        // The user id comes from the same cached userInfo as the token, so both always describe
        // the same account.
        request.add("userId", bean.uid)

        val resultResponse = request.get().doNet()
        var dval: WanResponse<UserDataBean>? = null


        // Any status other than 200 returns null without reading the body.
        if (resultResponse.status == 200) {
            //这里得到的这个字段isEncrypt不是后台返回的,后台返回isenc,不一致，所以这里自己定义一下解密
            val`object` = JSON. parseObject(resultResponse.data)
            var isEncrypt = -1
            var status = -1
            if (`object`.containsKey("isenc")) {
                isEncrypt = `object`.getIntValue("isenc")
            }
            if (`object`.containsKey("status")) {
                status = `object`.getIntValue("status")
            }
            if (status == 0) {
                // isenc below 1, or missing, sends the raw body to Gson unchanged.
                if (isEncrypt  < 1) {
                    KLog.e("doResult" + WanResponse::class.java)

                    try {
                        dval = KODE.GSONA.fromJson<WanResponse<UserDataBean>>(
                            resultResponse.data,
                            object : TypeToken<WanResponse<UserDataBean>>() {

                            }.type
                        )
                    } catch (throwable: Throwable) {

                        throwable.printStackTrace()
                    }



                } else {


                    var data = `object`.getString("data")

                    if (!TextUtils.isEmpty(data)) {
                        // Same decrypt and splice steps as the other two methods. A jDec result
                        // that is not valid JSON makes JSON.parse throw outside the try block.
                        data = data.replace("arsadata", "")
                        data = JNISecurity.jDec(data)
                        KLog.e(data)
                        `object`.put("data", JSON. parse(data))
                        data = `object`.toJSONString()

                        try {
                            dval = KODE.GSONA.fromJson<WanResponse<UserDataBean>>(
                                data,
                                object : TypeToken<WanResponse<UserDataBean>>() {

                                }.type
                            )
                        } catch (throwable: Throwable) {

                            throwable.printStackTrace()
                        }
                    } else {
                        // An empty encrypted profile payload gives a response whose data is null,
                        // not an empty UserDataBean.
                        `object`.put("data", null)
                        data = `object`.toJSONString()
                        try {
                            dval = KODE.GSONA.fromJson<WanResponse<UserDataBean>>(
                                data,
                                object : TypeToken<WanResponse<UserDataBean>>() {

                                }.type
                            )
                        } catch (throwable: Throwable) {

                            throwable.printStackTrace()
                        }
                    }

                }
            } else {
                // With a non-zero status the profile payload is replaced by null before parsing.
                `object`.put("data", null)
                val data = `object`.toJSONString()
                try {
                    dval = KODE.GSONA.fromJson<WanResponse<UserDataBean>>(
                        data,
                        object : TypeToken<WanResponse<UserDataBean>>() {

                        }.type
                    )
                } catch (throwable: Throwable) {

                    throwable.printStackTrace()
                }
            }

        }
        // Null here covers both a non-200 status and a Gson exception; the two cannot be told
        // apart from the return value.
        return dval
    }
}
