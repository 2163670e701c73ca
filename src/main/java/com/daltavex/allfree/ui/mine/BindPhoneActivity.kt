/*
 * Binds a phone number to the account, or changes an already bound one, depending on the optional
 * user bean passed in through startActivity. The send-code button posts an SMS request. When the
 * server answers with certain statuses, a verification dialog opens, and its callback sends the
 * request again with an image code. Pressing bind picks either a change request or a fresh bind,
 * and a successful fresh bind leads into a second request that links the returned token to the
 * current session and saves the updated user. The country code picked in another screen is stored
 * in the area-code view's tag and read back by each SMS request, while a 60-second countdown
 * started after a successful send locks the send button until it ends.
 */
package com.daltavex.allfree.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.canyinghao.canokhttp.CanOkHttp
import com.canyinghao.canokhttp.callback.CanSimpleCallBack
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.ext.utils.toJson
import com.daltavex.allfree.model.ImageCode
import com.daltavex.allfree.model.MapBean
import com.daltavex.allfree.model.ResultBean
import com.daltavex.allfree.model.UserMkxqBean
import com.daltavex.allfree.model.VerificationBean
import com.daltavex.allfree.utils.UserTaskNewHelper
import com.daltavex.allfree.view.areacode.AreaCode
import com.daltavex.allfree.view.dialog.LoginVerificationDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BindPhoneActivity : SwipeBackActivity() {

    /**
     * Created in initView, started only when an SMS send succeeds, and cancelled in onDestroy.
     */
    private var codeTime: TimeCount? = null
    /**
     * Filled from the "bean" extra. A non-null user inside it puts the screen in change mode for
     * bindPhoneAction, and changeBindPhone writes the new number back into it on success.
     */
    var userMkxqBean: UserMkxqBean? = null
    override val layoutId: Int get() {
        return R.layout.activity_bind_phone
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val extras = intent.extras
        // The key matches what the companion startActivity writes, and the as? cast leaves the
        // field null if the extra has another type.
        if (extras != null && extras.containsKey("bean")) {
            val serializable = extras.getSerializable("bean")
            userMkxqBean = serializable as? UserMkxqBean
        }

        // The header switches only when the mobile is non-empty, but bindPhoneAction checks only
        // that user is non-null. A user with an empty mobile therefore shows the bind header yet
        // takes the change path.
        if (userMkxqBean?.user != null && !TextUtils.isEmpty(userMkxqBean!!.user.mobile)) {
            findViewById<TextView>(R.id.tv_phone_hint).setText("修改绑定手机号码")
            var phone = userMkxqBean!!.user.mobile
            // Only 11-character numbers are masked: 13812345678 becomes 138****5678 by keeping
            // indices 0–2 and 7–10. Numbers of any other length are shown in full.
            if (phone != null && phone.length == 11) {
                phone = phone.substring(0, 3) + "****" + phone.substring(7, 11)
            }

            findViewById<TextView>(R.id.tv_phone).text = "+86 $phone"
            findViewById<TextView>(R.id.tv_phone).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_phone_hint).setText("绑定手机号码")
            // INVISIBLE hides the number but keeps its space in the layout.
            findViewById<TextView>(R.id.tv_phone).visibility = View.INVISIBLE
        }
        // 60000 ms in total with a tick every 1000 ms, so the send button stays locked for about a
        // minute after a successful send.
        codeTime = TimeCount(60000, 1000)

        findViewById<FrameLayout>(R.id.btn_clear).setOnClickListener {

            findViewById<EditText>(R.id.et_phone).setText("")
        }
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

            // The clear button shows only while the phone field has text. Both watchers enable
            // bind only when the phone and the code are both non-empty, so the order in which the
            // fields are filled does not matter.
            override fun afterTextChanged(editable: Editable) {
                val isEmpty = TextUtils.isEmpty(editable)
                findViewById<FrameLayout>(R.id.btn_clear).visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
                findViewById<TextView>(R.id.tv_bind).isEnabled = !isEmpty && !TextUtils.isEmpty(findViewById<EditText>(R.id.et_phone_code).text)
            }
        })

        findViewById<EditText>(R.id.et_phone_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                findViewById<TextView>(R.id.tv_bind).isEnabled = !TextUtils.isEmpty(editable) && !TextUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text)
            }
        })


        // Must be assigned before any SMS request returns, because the response handler for the
        // verification statuses calls setData and show on this lateinit field.
        loginVerificationDialog = LoginVerificationDialog(this)
        loginVerificationDialog.setVerifyCallback(object : LoginVerificationDialog.VerificationCallBack {
            // The countryCode passed by the dialog is not used. The area-code tag is read again
            // instead, and the request is repeated with the image code the user solved.
            override fun doVerify(imageCode: ImageCode?, phone: String?, countryCode: String?, countryName: String?) {
                if (!TextUtils.isEmpty(phone)) {
                    // The tag holds the CountryCode stored by onActivityResult. Until a country is
                    // picked it is null, which falls back to an empty string.
                    val areaCode = findViewById<TextView>(R.id.tv_area_code)?.tag as? String
                            ?: ""
                    sendPhoneVerificationCode(phone!!, imageCode, areaCode)
                }
            }

            override fun verifyCancel() {

            }
        })


        findViewById<TextView>(R.id.tv_bind).setOnClickListener { bindPhoneAction() }

        // The first send carries no image code. An empty phone does nothing and shows no message.
        findViewById<TextView>(R.id.tv_send_code).setOnClickListener {
            val phone = findViewById<EditText>(R.id.et_phone)?.text?.toString()?.trim()
            if (!TextUtils.isEmpty(phone)) {
                val areaCode = findViewById<TextView>(R.id.tv_area_code)?.tag as? String
                        ?: ""
                sendPhoneVerificationCode(phone!!, null, areaCode)
            }
        }

        //选择国家码
        findViewById<TextView>(R.id.tv_area_code).setOnClickListener {
            // Request code 1 is the value onActivityResult checks before reading the chosen
            // AreaCode.
            val intent = Intent(this@BindPhoneActivity, AreaCodeActivity::class.java)
            startActivityForResult(intent, 1)
        }
    }

    /**
     * lateinit: reading it before initView assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var loginVerificationDialog: LoginVerificationDialog

    /**
     * 绑定
     */
    private fun bindPhoneAction() {
        // Phone is checked before code, and each empty field shows its own toast and stops before
        // any request is made.
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val code = findViewById<EditText>(R.id.et_phone_code).text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            toast(R.string.msg_input_right_tel)
            return
        }
        if (TextUtils.isEmpty(code)) {
            toast(R.string.account_input_verification_code)
            return
        }

        // Only the presence of a user object decides between changing and binding. The mobile
        // field is not consulted here.
        if (userMkxqBean?.user != null) {
            //修改绑定手机
            val uid = userMkxqBean?.user?.uid.toString()
            changeBindPhone(phone, code, uid)
        } else {
            //手机号绑定
            bindPhone(phone, code)
        }
    }

    /**
     * 修改绑定手机号
     */
    private fun changeBindPhone(phone: String, vcode: String, uid: String) {
        // The progress dialog is dismissed by whichever callback runs, except when the activity is
        // already finishing.
        showProgressDialog(getString(R.string.msg_waiting))
        val url = Api.getUrlByinterfaceapi("mobilechange")

        CanOkHttp.getInstance()
                .url(url)
                .setCacheType(0)
                .setTag(context)
                .add("mobile", phone)
                .add("vcode", vcode)
                .add("uid", uid)
                .post()
                .setCallBack(object : CanSimpleCallBack() {
                    override fun onResponse(result: Any) {
                        super.onResponse(result)

                        // Responses can arrive after the user has left. Returning early avoids
                        // toasts, dialog handling and finish on a gone or finishing screen.
                        if (context == null || context.isFinishing) {
                            return
                        }

                        cancelProgressDialog()

                        // A parse exception is swallowed, leaving resultBean null so the generic
                        // failure toast is shown.
                        var resultBean: ResultBean? = null
                        try {
                            resultBean = JSON.parseObject(result.toString(), ResultBean::class.java)
                        } catch (e: Exception) {
                        }

                        if (resultBean != null) {
                            if (resultBean.status != null && resultBean.status == 0) {
                                toast(R.string.msg_modify_success)
                                // The old number must be read before the next line overwrites it.
                                // Otherwise isFirstBind would always be false on success, because
                                // phone is never empty here.
                                val userOldPhone = userMkxqBean?.user?.mobile
                                val isFirstBind = TextUtils.isEmpty(userOldPhone)
                                userMkxqBean?.user?.mobile = phone
                                //第一次绑定入漫才更新用户信息
                                if (isFirstBind) {
                                    // Publishes an update action through App's shared dataIntent
                                    // holder, and only when the user previously had no bound
                                    // number.
                                    App.INSTANCE.dataIntent.value = Intent("ACTION_UPDATE_BIND_USER")
                                }
                                finish()
                                return
                            }
                            // A server message, when present, replaces the generic failure toast.
                            if (!TextUtils.isEmpty(resultBean.msg)) {
                                toast(resultBean.msg)
                                return
                            }
                        }
                        toast(R.string.msg_modify_failed)
                    }

                    // A failure of type 2 is reported as a network error, and every other type as
                    // a failed change.
                    override fun onFailure(type: Int, code: Int, e: String) {
                        super.onFailure(type, code, e)

                        if (context == null || context.isFinishing) {
                            return
                        }

                        cancelProgressDialog()

                        if (type == 2) {
                            toast(R.string.msg_network_error)
                        } else {
                            toast(R.string.msg_modify_failed)
                        }
                    }
                })
    }

    /**
     * 手机号绑定
     */
    private fun bindPhone(phone: String, vcode: String) {
        showProgressDialog(getString(R.string.msg_loading))
        val url = Api.getUrlByinterfaceapi("mobilebind")

        CanOkHttp.getInstance()
                .url(url)
                .setCacheType(0)
                .setTag(context)
                .add("mobile", phone)
                .add("vcode", vcode)
                .post()
                .setCallBack(object : CanSimpleCallBack() {
                    override fun onResponse(result: Any) {
                        super.onResponse(result)

                        if (context == null || context.isFinishing) {
                            return
                        }

                        cancelProgressDialog()

                        var resultBean: ResultBean? = null
                        try {
                            resultBean = JSON.parseObject(result.toString(), ResultBean::class.java)
                        } catch (e: Exception) {
                        }

                        if (resultBean != null) {
                            // Status 0 means success. If its data does not parse into a user bean,
                            // control falls through to the bind-fail toast. Because of the
                            // else-if, the server msg is never shown for status 0.
                            if (resultBean.status != null && resultBean.status == 0) {
                                var userBean: UserMkxqBean? = null
                                try {
                                    userBean = JSON.parseObject(resultBean.data, UserMkxqBean::class.java)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                if (userBean != null) {
                                    val userInfo = App.INSTANCE.userInfo
                                    // The chained request needs the current session token, which
                                    // it sends as the access-token header.
                                    if (TextUtils.isEmpty(userInfo?.access_token)) {
                                        toast(R.string.account_bind_fail)
                                    } else {
                                        // This progress dialog was already dismissed above, and
                                        // bindToTarget shows a new one for the second request.
                                        bindToTarget(userInfo!!.access_token, userBean)
                                    }
                                    return
                                }
                            } else if (!TextUtils.isEmpty(resultBean.msg)) {
                                toast(resultBean.msg)
                                return
                            }
                        }

                        toast(R.string.account_bind_fail)
                    }

                    override fun onFailure(type: Int, code: Int, e: String) {
                        super.onFailure(type, code, e)

                        if (context == null || context.isFinishing) {
                            return
                        }

                        cancelProgressDialog()

                        if (type == 2) {
                            toast(R.string.msg_network_error)
                        } else {
                            toast(R.string.account_bind_fail)
                        }
                    }
                })
    }

    /**
     * 绑定入漫会员
     */
    private fun bindToTarget(token: String, userBean: UserMkxqBean) {
        // Links the session identified by token to the appToken of the user returned by bindPhone,
        // with target_type fixed to "mkxq".
        showProgressDialog(getString(R.string.msg_waiting))
        val url = Api.getUrlByinterfaceapi("binduser")

        CanOkHttp.getInstance()
                .url(url)
                .setCacheType(0)
                .setTag(context)
                .addHeader("access-token", token)
                .add("target_type", "mkxq")
                .add("target_token", userBean.appToken)
                .post()
                .setCallBack(object : CanSimpleCallBack() {
                    override fun onResponse(result: Any) {
                        // Unlike the other callbacks in this class, this one calls
                        // context.isFinishing directly, without a null check, and does not call
                        // super.
                        if (context.isFinishing) {
                            return
                        }

                        cancelProgressDialog()

                        var resultBean: ResultBean? = null
                        try {
                            resultBean = JSON.parseObject(result.toString(), ResultBean::class.java)
                        } catch (e: Exception) {
                        }

                        if (resultBean != null) {
                            if (resultBean.status != null && resultBean.status == 0) {
                                toast(R.string.account_bind_success)
                                //更新UserBean
                                App.INSTANCE.dataIntent.value = Intent("ACTION_UPDATE_BIND_USER")

                                //任务绑定入漫账号，这里改为1
                                val user = App.INSTANCE.userInfo
                                user?.ismkxq = 1
                                // Runs on the IO dispatcher in GlobalScope, so publishing the
                                // user, updating the task helper and storing it are not tied to
                                // this activity, which finishes right after.
                                GlobalScope.launch(Dispatchers.IO) {
                                    App.INSTANCE.dataUserBean.postValue(user)
                                    UserTaskNewHelper.getInstance().updateUserBean(user)
                                    // Stores the updated user as JSON under the key "user" through
                                    // the dao reached from KODE.DBA.
                                    KODE.DBA.userMapDao().insertMapBean(MapBean("user", user.toJson()))
                                }
                                // RESULT_OK reaches only callers that started this screen for a
                                // result. The companion startActivity uses a plain startActivity.
                                setResult(Activity.RESULT_OK)
                                finish()
                                return
                            }
                            if (!TextUtils.isEmpty(resultBean.msg)) {
                                toast(resultBean.msg)
                                return
                            }
                        }

                        toast(R.string.account_bind_fail)
                    }

                    override fun onFailure(type: Int, code: Int, e: String) {
                        if (context.isFinishing) {
                            return
                        }

                        cancelProgressDialog()

                        if (type == 2) {
                            toast(R.string.msg_network_error)
                        } else {
                            toast(R.string.account_bind_fail)
                        }
                    }
                })
    }


    /**
     * 发送手机验证码
     */
    private fun sendPhoneVerificationCode(phone: String, imageCode: ImageCode?, countCode: String = "") {
        // countCode defaults to an empty string, the same value the click handlers fall back to
        // when no country was picked.
        showProgressDialog(getString(R.string.msg_waiting))
        val url = Api.getUrlByinterfaceapi("sendsms")
        // The image code is sent as JSON text, or as an empty string on the first attempt.
        val value = if (imageCode != null) JSON.toJSONString(imageCode) else ""
        CanOkHttp.getInstance()
                .url(url)
                .setCacheType(0)
                .addHeader("x-bundle-id", "com.daltavex.allfree")
                .add("mobile", phone)
                .add("service", "qmmh")
                .add("countryCode", countCode)
                .add("imgCode", value)
                .add("refresh", "0")
                .post()
                .setCallBack(object : CanSimpleCallBack() {
                    override fun onResponse(result: Any) {
                        super.onResponse(result)

                        if (context == null || context.isFinishing) {
                            return
                        }

                        cancelProgressDialog()

                        var resultBean: ResultBean? = null
                        try {
                            resultBean = JSON.parseObject(result.toString(), ResultBean::class.java)
                        } catch (e: Exception) {
                        }

                        if (resultBean == null) {
                            toast(R.string.msg_send_failed)
                            return
                        }
                        // Success starts the countdown, which sets the button text on each tick
                        // and turns clickability back on only in onFinish.
                        if (resultBean.status != null && resultBean.status == 0) {
                            if (codeTime != null) {
                                codeTime!!.start()
                            }
                            toast(R.string.msg_send_success)
                            return
                        }

                        // Status 1031 and status 1028 both lead to the image-code dialog. Only
                        // 1028 also shows the server msg first, and only when that msg is
                        // non-empty.
                        if ((resultBean.status != null && resultBean.status == 1031) || (resultBean.status != null && resultBean.status == 1028)) {
                            if (!TextUtils.isEmpty(resultBean.msg)) {
                                if (resultBean.status != null && resultBean.status == 1028) {
                                    toast(resultBean.msg)
                                }
                            }
                            val bean: VerificationBean?
                            try {
                                // A parse exception or a null result ends with the send-failed
                                // toast, and the dialog is not shown.
                                bean = JSON.parseObject(resultBean.data, VerificationBean::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                toast(R.string.msg_send_failed)
                                return
                            }

                            if (bean == null) {
                                toast(R.string.msg_send_failed)
                                return
                            }
                            // This shadows the countCode parameter with the tag's current value.
                            // areaCode is the visible text, such as "+" plus the IsoCode set in
                            // onActivityResult.
                            val countCode = findViewById<TextView>(R.id.tv_area_code)?.tag as? String
                                    ?: ""
                            val areaCode = findViewById<TextView>(R.id.tv_area_code).text.toString()
                            // When the user completes the dialog, doVerify calls this method again
                            // with the image code. The cycle repeats until the server returns a
                            // different status.
                            loginVerificationDialog.setData(bean, phone, countCode, areaCode)
                            loginVerificationDialog.show()
                            return
                        }

                        // Any other status shows the server msg if there is one. Otherwise the
                        // progress dialog simply closes with no message.
                        if (!TextUtils.isEmpty(resultBean.msg)) {
                            toast(resultBean.msg)
                        }

                    }

                    override fun onFailure(type: Int, code: Int, e: String) {
                        super.onFailure(type, code, e)

                        if (context == null || context.isFinishing) {
                            return
                        }

                        cancelProgressDialog()

                        if (type == 2) {
                            toast(R.string.msg_network_error)
                        } else {
                            toast(R.string.msg_send_failed)
                        }
                    }
                })
    }


    /**
     * Inner, so that the timer can reach the activity's views and context to update the send
     * button.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {//参数依次为总时长,和计时的时间间隔

        /**
         * Puts back the resend label and makes the button clickable again, unless the screen is
         * already finishing.
         */
        override fun onFinish() {//计时完毕时触发
            if (context == null || context.isFinishing) {
                return
            }
            findViewById<TextView>(R.id.tv_send_code).text = "重新获取"
            findViewById<TextView>(R.id.tv_send_code).isClickable = true
        }

        override fun onTick(millisUntilFinished: Long) {//计时过程显示
            if (context == null || context.isFinishing) {
                return
            }
            // Integer division turns the remaining milliseconds into whole seconds, so 42500 ms
            // left is shown as 42.
            findViewById<TextView>(R.id.tv_send_code).text = getString(R.string.msg_countdown, millisUntilFinished / 1000)
            findViewById<TextView>(R.id.tv_send_code).isClickable = false
        }
    }

    override fun onDestroy() {
        // Cancelling the timer stops further onTick and onFinish calls once the screen is
        // destroyed.
        codeTime?.cancel()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code 1 that carries an "intent_bean" extra is used.
        // Anything else leaves the area code as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null && data.hasExtra("intent_bean")) {
            val code = data.getSerializableExtra("intent_bean")
            if (code is AreaCode) {
                // The label shows "+" plus IsoCode, while the tag stores CountryCode. Every SMS
                // request sends the tag, not the visible text.
                findViewById<TextView>(R.id.tv_area_code).text = "+" + code.IsoCode
                findViewById<TextView>(R.id.tv_area_code).tag = code.CountryCode
            }
        }
    }

    companion object {
        /**
         * A null bean adds no extra, so the screen opens in bind mode. A null context starts
         * nothing.
         */
        fun startActivity(context: Context?, userMkxqBean: UserMkxqBean?) {
            val bundle = Bundle()
            if (userMkxqBean != null) {
                bundle.putSerializable("bean", userMkxqBean)
            }
            if (context != null) {
                val intent = Intent(context, BindPhoneActivity::class.java)
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
        }
    }
}
