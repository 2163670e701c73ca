/*
 * Shows the account settings screen: the bound phone number in masked form, the real-name
 * verification status, and an entry to the account cancellation dialog. The phone row is filled by
 * a chain of requests: getBindList posts the access token, and when the bind data carries a
 * non-empty mkxq it hands off to getUserMkxqInfo. Both paths end in updateUi, which sets the
 * tv_phone tag to true as a "loading finished" flag that the row's click handler checks. The
 * verification status comes from a separate request. App-wide dataIntent events trigger refreshes
 * of either part.
 */
package com.daltavex.allfree.ui.mine

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.canyinghao.canokhttp.CanOkHttp
import com.canyinghao.canokhttp.callback.CanSimpleCallBack
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.BindUserBean
import com.daltavex.allfree.model.ResultBean
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.model.UserIdCardStatusBean
import com.daltavex.allfree.model.UserMkxqBean
import com.daltavex.allfree.ui.mine.bind.settingAccountActModel
import com.daltavex.allfree.ui.mine.viewmodel.SettingAccountActViewModel
import com.daltavex.allfree.utils.UncheckedUtil
import com.daltavex.allfree.view.dialog.CancellationAccountDialog
import com.daltavex.allfree.view.toolbar.MyToolBar
import org.kodein.di.Instance
import org.kodein.di.Kodein
import org.kodein.di.TT
import org.kodein.di.TypeReference

class SettingAccountActivity : SwipeBackActivity() {
    /**
     * Taken from App.INSTANCE.userInfo. While it is null no request is sent: getBindList shows a
     * toast and getUserRealNameStatus returns early.
     */
    var userBean: UserBean? = null
    var bindUserBean: BindUserBean? = null
    var userMkxqBean: UserMkxqBean? = null
    /**
     * Starts as a bare mask. updateUi replaces it only for an 11-character mobile. The
     * cancellation dialog gets whatever value it holds at the time of the click.
     */
    var phone = "****"
    var userIdCardStatusBean: UserIdCardStatusBean? = null

    override val layoutId: Int = R.layout.activity_setting_account

    /**
     * Built on first use, extending the parent container with the settingAccountActModel bindings,
     * from which viewModel is resolved.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(settingAccountActModel)
    }

    val viewModel: SettingAccountActViewModel by Instance(TT(object : TypeReference<SettingAccountActViewModel>() {}))

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        findViewById<MyToolBar>(R.id.toolbar).setTextCenter("帐号设置")
        userBean = App.INSTANCE.userInfo

        /* 注销账号*/
        findViewById<LinearLayout>(R.id.ll_account_written_off).setOnClickListener {
            // A new dialog is built on each click. Because it is not cancelable, Back and outside
            // touches do not close it.
            val dialog = CancellationAccountDialog(this)
            dialog.setTvTitle(userBean)
            dialog.setTvPhone(phone)
            dialog.setCancelable(false)
            dialog.show()
        }

        // Both requests start together at screen setup. The real-name request gets false because
        // no progress dialog was shown for it here.
        getBindList()
        getUserRealNameStatus(false)

        findViewById<LinearLayout>(R.id.ll_real_name).setOnClickListener {
            // If the status is not loaded yet, this shows a progress dialog and fetches with true
            // so the callback closes it. The callback only updates the label, so the user must tap
            // again to open the verification screen.
            if (userIdCardStatusBean != null) {
                UserVerifiedActivity.startActivity(context, userIdCardStatusBean)
            } else {
                showProgressDialog("获取认证数据中...")
                getUserRealNameStatus(true)

            }
        }

        /* 绑定手机号*/
        findViewById<LinearLayout>(R.id.ll_bind_phone).setOnClickListener {
            val tvPhone = findViewById<TextView>(R.id.tv_phone)
            // A null tag means a bind request is still running: both fetch methods clear the tag
            // and only updateUi sets it again.
            if (tvPhone.tag == null) {
                toast(R.string.msg_fetching_bind_info)
                return@setOnClickListener
            }
            // Loading has finished but bindUserBean is still null, which means the bind fetch
            // failed, so it is retried.
            if (null == bindUserBean) {
                //加载失败，再次加载
                getBindList()
            } else {
                // An empty mkxq means no phone is bound. A non-empty one with userMkxqBean already
                // loaded makes the tap do nothing, since the row is then disabled or shows "not
                // bound".
                if (TextUtils.isEmpty(bindUserBean!!.mkxq)) {
                    BindPhoneActivity.startActivity(context, null)
                } else {
                    //未获取到用户mkxq信息,再次获取
                    if (userMkxqBean == null) {
                        showProgressDialog(getString(R.string.msg_fetching_bind_info))
                        getUserMkxqInfo(bindUserBean!!.mkxq)
                    }
                }
            }

        }

        // Observed on this activity's lifecycle. Null values are skipped.
        App.INSTANCE.dataIntent.observe(this, {
            if (it == null) return@observe
            when (it.action) {
                "ACTION_REALNAME_VERIFI_SUCCESS" -> {
                    // Uses the bean serialized under "intent_bean" if the event carries one.
                    // Otherwise the status is fetched from the server again.
                    userIdCardStatusBean = if (it.hasExtra("intent_bean")) {
                        UncheckedUtil.cast(it.getSerializableExtra("intent_bean"))
                    } else null

                    if (userIdCardStatusBean != null) {
                        findViewById<TextView>(R.id.tv_real_name).setText(
                            if (userIdCardStatusBean!!.isBind) R.string.user_id_card_verified else R.string.user_id_card_verifi
                        )
                    } else {
                        getUserRealNameStatus(false)
                    }
                }
                "ACTION_UPDATE_BIND_USER" -> {
                    // Cleared before refetching so that, if the new mkxq fetch fails, updateUi
                    // reports the failure instead of showing the old phone number.
                    userMkxqBean = null
                    getBindList()
                }
            }
        })

    }

    private fun getBindList() {
        // Marks loading as started, so taps on the phone row are refused until updateUi runs.
        findViewById<TextView>(R.id.tv_phone).tag = null
        if (userBean == null) {
            userBean = App.INSTANCE.userInfo
        }
        // With no user, updateUi still runs so the tag is set and the row shows the failure text
        // or the state loaded earlier.
        if (userBean == null) {
            updateUi()
            toast("用户信息未找到")
            return
        }
        showProgressDialog(getString(R.string.msg_fetching_bind_info))
        // A POST that sends the access token as a header, with cache type 0. It is tagged with
        // this activity's context.
        CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("getuserbindinfo"))
            .setCacheType(0)
            .setTag(context)
            .addHeader("access-token", userBean!!.access_token)
            .post()
            .setCallBack(object : CanSimpleCallBack() {
                override fun onResponse(result: Any) {
                    super.onResponse(result)
                    // Replies that arrive after the activity is finishing are dropped without
                    // touching views.
                    if (null == context || context.isFinishing) return
                    // An unparsable body leaves resultBean null and falls through to updateUi.
                    var resultBean: ResultBean? = null
                    try {
                        resultBean =
                            JSON.parseObject(result.toString(), ResultBean::class.java)
                    } catch (ignored: Exception) {
                    }
                    if (null != resultBean) {
                        // Status 0 means success, and only then is data parsed as BindUserBean. If
                        // parsing fails, any earlier bindUserBean is kept.
                        if (resultBean.status != null && resultBean.status == 0) {
                            var bindUserBean: BindUserBean? = null
                            try {
                                bindUserBean = JSON.parseObject(
                                    resultBean.data,
                                    BindUserBean::class.java
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (null != bindUserBean) {
                                this@SettingAccountActivity.bindUserBean = bindUserBean
                                // When a phone is bound, control passes to getUserMkxqInfo and
                                // returns early. The progress dialog stays up and updateUi waits
                                // for that second request.
                                if (!TextUtils.isEmpty(bindUserBean.mkxq)) {
                                    getUserMkxqInfo(bindUserBean.mkxq)
                                    return
                                }
                            }
                        } else {
                            // A non-zero status shows the server message if there is one. The
                            // earlier bind state is left as it was.
                            if (!TextUtils.isEmpty(resultBean.msg)) {
                                toast(resultBean.msg)
                            }
                        }
                    }
                    updateUi()
                    cancelProgressDialog()
                }

                override fun onFailure(type: Int, code: Int, e: String) {
                    super.onFailure(type, code, e)
                    if (null == context || context.isFinishing) return
                    updateUi()
                    cancelProgressDialog()
                    // Failure type 2 gets the network error message. Every other type gets the
                    // generic bind-info failure message.
                    if (type == 2) {
                        toast(R.string.msg_network_error)
                    } else {
                        toast(R.string.msg_fetch_bind_info_failed)
                    }
                }
            })
    }

    /**
     * 获取用户信息
     */
    private fun getUserMkxqInfo(token: String) {
        // Clears the tag again because the phone-row click handler calls this directly, bypassing
        // getBindList.
        findViewById<TextView>(R.id.tv_phone).tag = null
        // Sends the mkxq value as the form field "token", with no access-token header.
        CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("mkxq_getuserinfo"))
            .setCacheType(0)
            .setTag(context)
            .add("token", token)
            .post()
            .setCallBack(object : CanSimpleCallBack() {
                override fun onResponse(result: Any) {
                    super.onResponse(result)
                    if (null == context || context.isFinishing) return
                    var resultBean: ResultBean? = null
                    try {
                        resultBean =
                            JSON.parseObject(result.toString(), ResultBean::class.java)
                    } catch (ignored: Exception) {
                    }
                    if (null != resultBean) {
                        if (resultBean.status != null && resultBean.status == 0) {
                            var mkxqBean: UserMkxqBean? = null
                            try {
                                mkxqBean = JSON.parseObject(
                                    resultBean.data, UserMkxqBean::class.java
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (null != mkxqBean) {
                                // Replaced only by a successfully parsed bean, so a failed reply
                                // leaves the previous value in place.
                                userMkxqBean = mkxqBean
                            }
                        } else {
                            if (!TextUtils.isEmpty(resultBean.msg)) {
                                toast(resultBean.msg)
                            }
                        }
                    }
                    // Runs for success, server error and parse failure alike, and it also ends the
                    // progress dialog started by getBindList.
                    updateUi()
                    cancelProgressDialog()
                }

                override fun onFailure(type: Int, code: Int, e: String) {
                    super.onFailure(type, code, e)
                    if (null == context || context.isFinishing) return
                    updateUi()
                    cancelProgressDialog()
                    if (type == 2) {
                        toast(R.string.msg_network_error)
                    } else {
                        toast(R.string.msg_fetch_bind_info_failed)
                    }
                }
            })
    }

    /**
     * Marks loading finished, then picks the row text: fetch failure when bindUserBean is null,
     * "not bound" for an empty mkxq, fetch failure when userMkxqBean is null, and otherwise the
     * masked phone or "not bound". The row is made non-clickable, and the arrow icon hidden, only
     * when a phone number is shown.
     */
    fun updateUi() {
        findViewById<TextView>(R.id.tv_phone).tag = true
        findViewById<ImageView>(R.id.iv_hone_pike).visibility = View.VISIBLE
        if (null == bindUserBean) {
            findViewById<TextView>(R.id.tv_phone).text = "绑定手机号查询失败"
            findViewById<LinearLayout>(R.id.ll_bind_phone).isClickable = true
        } else {
            if (TextUtils.isEmpty(bindUserBean!!.mkxq)) {
                findViewById<TextView>(R.id.tv_phone).text = "未绑定"
                findViewById<LinearLayout>(R.id.ll_bind_phone).isClickable = true
            } else {
                if (null == userMkxqBean) {
                    findViewById<TextView>(R.id.tv_phone).text = "绑定手机号查询失败"
                    findViewById<LinearLayout>(R.id.ll_bind_phone).isClickable = true
                } else {
                    if (userMkxqBean!!.user != null && !TextUtils.isEmpty(userMkxqBean!!.user!!.mobile)) {
                        // 这取手机号
                        val mobile = userMkxqBean!!.user!!.mobile
                        // For example, 13812345678 becomes 138****5678 (the first three and last
                        // four characters kept). Any other length keeps the previous phone value,
                        // which starts as "****".
                        if (mobile != null && mobile.length == 11) {
                            phone = mobile.substring(0, 3) + "****" + mobile.substring(7, 11)
                        }
                        findViewById<TextView>(R.id.tv_phone).text = phone
                        findViewById<ImageView>(R.id.iv_hone_pike).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_bind_phone).isClickable = false
                    } else {
                        findViewById<TextView>(R.id.tv_phone).text = "未绑定"
                        findViewById<LinearLayout>(R.id.ll_bind_phone).isClickable = true
                    }
                }
            }
        }
    }


    /**
     * isCancelPr says whether the caller showed a progress dialog. Only then do the early return
     * and the callbacks close it.
     */
    private fun getUserRealNameStatus(isCancelPr: Boolean) {
        if (userBean == null) {
            if (isCancelPr)
                cancelProgressDialog()
            return
        }
        // A GET that sends the access-token header plus a client-version parameter from
        // Utils.getVersion().
        CanOkHttp.getInstance()
            .addHeader("access-token", userBean!!.access_token)
            .add("client-version", Utils.getVersion())
            .setCacheType(0)
            .setTag(context)
            .url(Api.getUrlByinterfaceapi("idauth_realnameinfo"))
            .get()
            .setCallBack(object : CanSimpleCallBack() {
                override fun onResponse(result: Any) {
                    if (null == context || context.isFinishing) return
                    if (isCancelPr)
                        cancelProgressDialog()
                    var resultBean: ResultBean? = null
                    try {
                        resultBean =
                            JSON.parseObject(result.toString(), ResultBean::class.java)
                    } catch (ignored: Exception) {
                    }
                    // Only status 0 replaces userIdCardStatusBean. Parse errors are printed and
                    // the earlier value is kept.
                    if (null != resultBean) {
                        try {
                            if (resultBean.status != null && resultBean.status == 0) {
                                userIdCardStatusBean = JSON.parseObject(
                                    resultBean.data, UserIdCardStatusBean::class.java
                                )
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                    // The label shows verified or unverified from isBind. If the status is still
                    // null, the label is left unchanged.
                    if (userIdCardStatusBean != null) {
                        findViewById<TextView>(R.id.tv_real_name).setText(
                            if (userIdCardStatusBean!!.isBind) R.string.user_id_card_verified else R.string.user_id_card_verifi
                        )
                    }
                }

                // A failure only closes the dialog when one was shown. No message appears and the
                // label keeps its text.
                override fun onFailure(type: Int, code: Int, e: String) {
                    if (null == context || context.isFinishing) return
                    if (isCancelPr)
                        cancelProgressDialog()
                }
            })
    }
}
