/*
 * Shows a dialog with two figures for the signed-in user: today's score and today's read time in
 * minutes. When the dialog is created it inflates its layout and makes the action button dismiss
 * it. It then starts a main-thread coroutine that calls getApiAccountInfo and then getReadTime on
 * the IO dispatcher, one after the other. Both fetchers follow the same steps: send a GET with the
 * user's access token, parse the body as a JSON object, and convert it to a WanResponse with Gson.
 * When the isenc flag is 1 or more, the data field is first routed through JNISecurity.jDec. Any
 * failure yields null, which leaves the matching TextView unchanged.
 */
package com.daltavex.allfree.view.dialog

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.canyinghao.candialog.CanBaseDialog
import com.canyinghao.canokhttp.CanOkHttp
import com.google.gson.reflect.TypeToken
import com.daltavex.JNISecurity
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.ReadTimeBean
import com.daltavex.allfree.model.UserAccountInfo
import com.daltavex.allfree.model.WanResponse
import com.socks.library.KLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReadRewardDialog : CanBaseDialog {
    var baseActivity: Activity

    constructor(baseActivity: Activity) : super(baseActivity) {
        this.baseActivity = baseActivity
    }

    override fun onCrate() {
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_read_reward, null))
        val view = findViewById<TextView>(R.id.tv_action)
        view.setOnClickListener(View.OnClickListener {
            dismiss()
        })

        // The coroutine runs on the main dispatcher so the TextViews can be set directly. Each
        // network call is moved onto IO with withContext, so the read-time request starts only
        // after the account request has returned.
        GlobalScope.launch(Dispatchers.Main) {
            //获取用户积分
            val apiAccountInfo = withContext(Dispatchers.IO) {
                getApiAccountInfo()
            }

            // A null response or a null data field skips the update, so the layout's default text
            // stays.
            if (apiAccountInfo != null && apiAccountInfo.data != null) {
                val view = findViewById<TextView>(R.id.tv_integral)
                view.text = apiAccountInfo.data?.score_today.toString()
            }

            val readTime = withContext(Dispatchers.IO) {
                getReadTime()
            }
            if (readTime != null && readTime.data != null) {
                // today is divided by 1000 and then by 60, so it is treated as milliseconds and
                // truncated to whole minutes. For example, 150000 gives 150 and then 2, and
                // anything under 60000 shows 0. A null today counts as 0.
                val l = (readTime.data?.today ?: 0) / 1000 / 60
                val view = findViewById<TextView>(R.id.tv_read_time)
                view.text = l.toString()
            }

        }

        setCancelable(true)

    }


    /**
     * Returns null before any request when userInfo or Api.interfaceapi is null; the first check
     * is what makes the !! on userInfo below hold.
     */
    suspend fun getApiAccountInfo(): WanResponse<UserAccountInfo>? {
        if (App.INSTANCE.userInfo == null) return null
        if (Api.interfaceapi == null) return null
        val get = CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("user_account"))
            .addHeader("access-token", App.INSTANCE.userInfo!!.access_token)
            .get()

        val doNet = get.doNet()
        val wanResultResponse = doNet
        // Only a status of 200 on the wrapper returned by doNet leads to parsing; every other
        // status maps to null.
        return when (wanResultResponse.status) {
            200 -> {
                val data = wanResultResponse.data
                // An unparsable body returns null from the whole function, not just from this
                // branch.
                val jsonObject = Utils.parseObjectOrNull(data) ?: return null
                // A missing isenc key defaults to -1, which takes the plain path below.
                val isEnc = if (jsonObject.containsKey("isenc")) {
                    jsonObject.getIntValue("isenc")
                } else {
                    -1
                }
                // A missing status key defaults to -1, which is handled like any other non-zero
                // status.
                val status = if (jsonObject.containsKey("status")) {
                    jsonObject.getIntValue("status")
                } else {
                    -1
                }
                val typeToken = object :
                    TypeToken<WanResponse<UserAccountInfo?>?>() {}
                if (status == 0) {
                    val type = typeToken.type
                    // With isenc below 1, the original body string is given to Gson unchanged
                    // instead of the parsed object.
                    if (isEnc < 1) {
                        KLog.e("doResult" + WanResponse::class.java)
                        val dataTemp = wanResultResponse.data
                        try {
                            // Any Throwable from Gson is printed and turned into null rather than
                            // thrown into the coroutine.
                            KODE.GSONA.fromJson<WanResponse<UserAccountInfo>>(dataTemp, type)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }

                    } else {
                        // With isenc of 1 or more, data is read as a string. Each occurrence of
                        // "arsadata" is removed, the rest goes through JNISecurity.jDec, and that
                        // output is parsed as JSON and put back into data before Gson reads the
                        // whole object.
                        val optString = jsonObject.getString("data")
                        if (!TextUtils.isEmpty(optString)) {
                            val replaceData = optString.replace("arsadata", "")
                            val dataTemp = JNISecurity.jDec(replaceData)
                            KLog.e(dataTemp)
                            jsonObject.set("data", JSON.parse(dataTemp))
                            val s = jsonObject.toJSONString()
                            try {
                                KODE.GSONA.fromJson<WanResponse<UserAccountInfo>>(s, type)
                            } catch (e: Throwable) {
                                e.printStackTrace()
                                null
                            }
                        } else {
                            // An empty or missing data string is set to null, so the envelope
                            // still parses but carries no payload.
                            jsonObject.set("data", null)
                            val s = jsonObject.toJSONString()
                            try {
                                KODE.GSONA.fromJson<WanResponse<UserAccountInfo>>(s, type)
                            } catch (e: Throwable) {
                                e.printStackTrace()
                                null
                            }
                        }

                    }
                } else {
                    // For any status other than 0, the payload is dropped and only the envelope is
                    // parsed, which the dialog then sees as data == null.
                    jsonObject.set("data", null)
                    val s = jsonObject.toJSONString()
                    try {
                        KODE.GSONA.fromJson<WanResponse<UserAccountInfo>>(s, typeToken.type)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                }
            }
            else -> {
                null
            }
        }
    }
    /**
     * Follows the same steps as getApiAccountInfo, but against the tasks_getuserreadtime endpoint
     * and typed as ReadTimeBean.
     */
    suspend fun getReadTime():WanResponse<ReadTimeBean>?{
        if (App.INSTANCE.userInfo == null) return null
        if (Api.interfaceapi == null) return null
        val get = CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("tasks_getuserreadtime"))
            .addHeader("access-token", App.INSTANCE.userInfo!!.access_token)
            .get()

        val doNet = get.doNet()
        val wanResultResponse = doNet
        return when (wanResultResponse.status) {
            200 -> {
                val data = wanResultResponse.data
                // An unparsable body returns null from getReadTime, and the read-time view keeps
                // its default text.
                val jsonObject = Utils.parseObjectOrNull(data) ?: return null
                val isEnc = if (jsonObject.containsKey("isenc")) {
                    jsonObject.getIntValue("isenc")
                } else {
                    -1
                }
                val status = if (jsonObject.containsKey("status")) {
                    jsonObject.getIntValue("status")
                } else {
                    -1
                }
                val typeToken = object :
                    TypeToken<WanResponse<ReadTimeBean?>?>() {}
                if (status == 0) {
                    val type = typeToken.type
                    // isenc below 1, including a missing key, sends the raw body string straight
                    // to Gson.
                    if (isEnc < 1) {
                        KLog.e("doResult" + WanResponse::class.java)
                        val dataTemp = wanResultResponse.data
                        try {
                            KODE.GSONA.fromJson<WanResponse<ReadTimeBean>>(dataTemp, type)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }

                    } else {
                        val optString = jsonObject.getString("data")
                        // A non-empty data string is stripped of "arsadata", passed to
                        // JNISecurity.jDec and parsed back into data; an empty one is replaced
                        // with null below.
                        if (!TextUtils.isEmpty(optString)) {
                            val replaceData = optString.replace("arsadata", "")
                            val dataTemp = JNISecurity.jDec(replaceData)
                            KLog.e(dataTemp)
                            jsonObject.set("data", JSON.parse(dataTemp))
                            val s = jsonObject.toJSONString()
                            try {
                                KODE.GSONA.fromJson<WanResponse<ReadTimeBean>>(s, type)
                            } catch (e: Throwable) {
                                e.printStackTrace()
                                null
                            }
                        } else {
                            jsonObject.set("data", null)
                            val s = jsonObject.toJSONString()
                            try {
                                KODE.GSONA.fromJson<WanResponse<ReadTimeBean>>(s, type)
                            } catch (e: Throwable) {
                                e.printStackTrace()
                                null
                            }
                        }

                    }
                } else {
                    // A non-zero or missing status keeps the envelope but nulls data, so the
                    // dialog skips the read-time update.
                    jsonObject.set("data", null)
                    val s = jsonObject.toJSONString()
                    try {
                        KODE.GSONA.fromJson<WanResponse<ReadTimeBean>>(s, typeToken.type)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                }
            }
            else -> {
                null
            }
        }
    }

}
