/*
 * Drives the screen where a user types the verification code sent to a phone account that arrives
 * in the launching intent. The companion startActivity packs account, countryCode and countryName
 * into extras, and initView reads them back, starts a 60-second resend countdown and routes the
 * resend button and image-verification dialog to viewModel.sendPhoneCode. A hidden EditText holds
 * the typed code, and each change is mirrored into six display TextViews. Once all six are filled,
 * phoneLoginAction passes the joined code to viewModel.validatePhoneCode. Results come back
 * through the LiveData observers registered in addLiveDataObsever, and onDestroy cancels the
 * timer.
 */
package com.daltavex.allfree.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText

import androidx.lifecycle.Observer

import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.ImageCode
import com.daltavex.allfree.ui.login.bind.vcodeActModel
import com.daltavex.allfree.ui.login.viewmodel.VCodeActViewModel
import com.daltavex.allfree.view.dialog.LoginVerificationDialog
import com.daltavex.allfree.view.dialog.NoCancelDialog

import kotlinx.android.synthetic.main.activity_vcode.*

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class VCodeActivity : SwipeBackActivity() {
    override val layoutId: Int
        get() = R.layout.activity_vcode
    /**
     * The container extends the parent Kodein and adds the vcodeActModel bindings, which is where
     * the viewModel below is resolved from.
     */
    override val kodein: Kodein = Kodein.lazy(false) {
        extend(parentKodein)
        import(vcodeActModel)
    }

    val viewModel by instance<VCodeActViewModel>()
    var account: String? = null
    lateinit var loginVerificationDialog: LoginVerificationDialog
    var noCancelDialog: NoCancelDialog? = null
    var countryCode: String = ""
    /**
     * Shown before the account number; it is kept unless the intent supplies a non-empty
     * countryName.
     */
    var countryName: String = "+86"
    /**
     * Created while the activity is constructed but only started in initView, after the layout
     * that its callbacks write to exists.
     */
    var timeCount: CountDownTimer = getCountDownTimer()

    override fun initView(savedInstanceState: Bundle?) {
        loginVerificationDialog = LoginVerificationDialog(this)
        // The dialog resends through the same view-model call as the resend button, passing this
        // activity's countryCode rather than the countryCode argument of doVerify.
        loginVerificationDialog.setVerifyCallback(object : LoginVerificationDialog.VerificationCallBack {
            override fun doVerify(imageCode: ImageCode?, phone: String?, countryCode: String?, countryName: String?) {
                viewModel.sendPhoneCode(phone, imageCode, this@VCodeActivity.countryCode)
            }

            override fun verifyCancel() {
            }
        })
        val extras = intent.extras
        account = extras?.getString("account")
        countryCode = extras?.getString("countryCode") ?: ""
        // startActivity defaults countryName to an empty string, so an empty extra keeps the "+86"
        // default instead of overwriting it.
        if (!TextUtils.isEmpty(extras?.getString("countryName"))) {
            countryName = extras?.getString("countryName") ?: "+86"
        }
        // The resend button starts out disabled and shows the countdown for the first 60 seconds
        // after the screen opens.
        timeCount.start()
        tv_account_hint.setText(R.string.vcode_phone_hint)
        tv_account.setText("$countryName $account")
        tv_send_code.setOnClickListener {
            // With no account there is nothing to send to, so the tap is ignored.
            if (TextUtils.isEmpty(account)) {
                return@setOnClickListener
            }
            viewModel.sendPhoneCode(account!!, countryCode = countryCode)
        }
        // Assigning the array replaces every filter set on the view, so CodeInputFilter is the
        // only filter applied.
        et_verification_code.filters = arrayOf(CodeInputFilter())
        et_verification_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (TextUtils.isEmpty(editable)) {
                    setVerificationCode("", "", "", "", "", "")
                } else {
                    try {
                        // Each of the first six characters fills one box, and missing positions
                        // become empty strings; for example "123" gives "1","2","3","","","" and
                        // characters past the sixth are not shown.
                        editable.toString().toCharArray().let { ar ->
                            setVerificationCode(
                                    if (ar.size >= 1) ar[0].toString() else "",
                                    if (ar.size >= 2) ar[1].toString() else "",
                                    if (ar.size >= 3) ar[2].toString() else "",
                                    if (ar.size >= 4) ar[3].toString() else "",
                                    if (ar.size >= 5) ar[4].toString() else "",
                                    if (ar.size >= 6) ar[5].toString() else "")
                        }
                    } catch (throwable: Throwable) {
                        // Clearing the field fires afterTextChanged again with empty text, which
                        // resets all six boxes.
                        et_verification_code.setText("")
                        throwable.printStackTrace()
                    }

                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        addLiveDataObsever()
    }

    fun addLiveDataObsever() {
        viewModel.phoneCodeData.observe(this, PhoneCodeObserver(viewModel, this))
        // A value of 0 shows the progress dialog; null or any other value hides it.
        viewModel.dataLoadView.observe(this, Observer { integer ->
            if (integer == null || integer != 0) {
                cancelProgressDialog()
            } else {
                showProgressDialog()
            }
        })
        viewModel.userTokenData.observe(this, UserTokenObserver(viewModel, this))
        viewModel.userData.observe(this, UserObserver(viewModel, this))
        viewModel.validateCodeData.observe(this, ValidateCodeObserver(viewModel, this))
    }

    /**
     * Exactly one box is enabled, the last filled one, found by scanning from the left for the
     * first empty box; with no input all six are disabled. For example "12" enables only box 2.
     * Only the sixth branch submits the code.
     */
    private fun setVerificationCode(code1: String, code2: String, code3: String, code4: String, code5: String, code6: String) {
        tv_verification_code_1.text = code1
        tv_verification_code_2.text = code2
        tv_verification_code_3.text = code3
        tv_verification_code_4.text = code4
        tv_verification_code_5.text = code5
        tv_verification_code_6.text = code6
        if (TextUtils.isEmpty(code1)) {
            tv_verification_code_1.isEnabled = false
            tv_verification_code_2.isEnabled = false
            tv_verification_code_3.isEnabled = false
            tv_verification_code_4.isEnabled = false
            tv_verification_code_5.isEnabled = false
            tv_verification_code_6.isEnabled = false
        } else if (TextUtils.isEmpty(code2)) {
            tv_verification_code_1.isEnabled = true
            tv_verification_code_2.isEnabled = false
            tv_verification_code_3.isEnabled = false
            tv_verification_code_4.isEnabled = false
            tv_verification_code_5.isEnabled = false
            tv_verification_code_6.isEnabled = false
        } else if (TextUtils.isEmpty(code3)) {
            tv_verification_code_2.isEnabled = true
            tv_verification_code_1.isEnabled = false
            tv_verification_code_3.isEnabled = false
            tv_verification_code_4.isEnabled = false
            tv_verification_code_5.isEnabled = false
            tv_verification_code_6.isEnabled = false
        } else if (TextUtils.isEmpty(code4)) {
            tv_verification_code_3.isEnabled = true
            tv_verification_code_1.isEnabled = false
            tv_verification_code_2.isEnabled = false
            tv_verification_code_4.isEnabled = false
            tv_verification_code_5.isEnabled = false
            tv_verification_code_6.isEnabled = false
        } else if (TextUtils.isEmpty(code5)) {
            tv_verification_code_4.isEnabled = true
            tv_verification_code_1.isEnabled = false
            tv_verification_code_2.isEnabled = false
            tv_verification_code_3.isEnabled = false
            tv_verification_code_5.isEnabled = false
            tv_verification_code_6.isEnabled = false
        } else if (TextUtils.isEmpty(code6)) {
            tv_verification_code_5.isEnabled = true
            tv_verification_code_1.isEnabled = false
            tv_verification_code_2.isEnabled = false
            tv_verification_code_3.isEnabled = false
            tv_verification_code_4.isEnabled = false
            tv_verification_code_6.isEnabled = false
        } else {
            tv_verification_code_6.isEnabled = true
            tv_verification_code_1.isEnabled = false
            tv_verification_code_2.isEnabled = false
            tv_verification_code_3.isEnabled = false
            tv_verification_code_4.isEnabled = false
            tv_verification_code_5.isEnabled = false
            // This runs on every text change that leaves six boxes filled, so editing a full code
            // into another full code validates again.
            phoneLoginAction(code1 + code2 + code3 + code4 + code5 + code6)
        }
    }

    fun phoneLoginAction(code: String) {
        // Without an account the code cannot be checked, so the screen closes with the right-slide
        // transition instead.
        if (TextUtils.isEmpty(account)) {
            finish()
            overridePendingTransition(R.anim.activity_switch_push_right_in, R.anim.activity_switch_push_right_out)
            return
        }
        viewModel.validatePhoneCode(account!!, code)
    }

    companion object {
        /**
         * An empty or null account returns before any launch happens. The bundle keys must match
         * the ones initView reads.
         */
        fun startActivity(activity: Activity, account: String?, countryCode: String = "", countryName: String = "") {
            val bundle = Bundle()
            if (TextUtils.isEmpty(account)) {
                return
            }
            bundle.putString("account", account)
            bundle.putString("countryCode", countryCode)
            bundle.putString("countryName", countryName)
            val intent = Intent(activity, VCodeActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.activity_switch_push_left_in, R.anim.activity_switch_push_left_out)
        }
    }

    fun getCountDownTimer(): CountDownTimer {
        // Counts down 60,000 ms and ticks every 1,000 ms.
        return object : CountDownTimer(1000 * 60.toLong(), 1000) {
            override fun onTick(leftTime: Long) {
                // Callbacks can still arrive while the activity is finishing, so views are only
                // touched when a live context exists.
                if (context == null || context.isFinishing) return
                // leftTime is in milliseconds; dividing by 1000 gives whole seconds, so 59,500 ms
                // becomes 59 and is displayed as "00:59".
                tv_send_code.text = context.getString(R.string.vcode_reset_send_hint, formatHourMinuteSecondTime(leftTime / 1000))
                tv_send_code.isClickable = false
                tv_send_code.isEnabled = false
            }

            override fun onFinish() {
                if (context == null || context.isFinishing) return
                tv_send_code.setText(R.string.vcode_reset_send)
                tv_send_code.isClickable = true
                tv_send_code.isEnabled = true
            }
        }
    }

    // ms is a duration in seconds
    fun formatHourMinuteSecondTime(ms: Long?): String {
        // dd, hh, mm and ss are unit sizes in seconds (86400, 3600, 60 and 1), computed in
        // milliseconds and then divided by 1000.
        val dd = (1000 * 60 * 60 * 24.toLong()).toInt() / 1000
        val hh = (1000 * 60 * 60).toInt() / 1000
        val mm = (1000 * 60).toInt() / 1000
        val ss = 1000 / 1000

        // A null argument throws here because of the non-null assertion.
        var day = ms!! / dd
        var hour = (ms - day * dd) / hh
        var minute = (ms - day * dd - hour * hh) / mm
        var second = (ms - day * dd - hour * hh - minute * mm) / ss

        // Worked example for 3725: day 0, hour 1, minute 2, second 5. The hour "1:" has length 2
        // and becomes "01:", the minute becomes "02:" and the second "05", giving "01:02:05". The
        // hour part disappears when it is zero, while minutes always show, at least as "00:".
        val strDay = if (day > 0) "" + day + getString(R.string.time_day) else ""
        var strHour = "" + hour + ":"
        if (hour <= 0) strHour = ""
        strHour = if (strHour.length == 2) "0$strHour" else strHour
        var strMinute = "" + minute + ":"
        if (minute <= 0) strMinute = "00:"
        strMinute = if (strMinute.length == 2) "0$strMinute" else strMinute
        var strSecond = "" + second
        if (second <= 0) strSecond = "00"
        strSecond = if (strSecond.length == 1) "0$strSecond" else strSecond
        return strDay + strHour + strMinute + strSecond
    }

    override fun onResume() {
        super.onResume()
        try {
            // After an 800 ms delay the code field takes focus and the soft keyboard opens, unless
            // the activity is finishing or the view is gone by then.
            et_verification_code.postDelayed({
                if (context == null || context.isFinishing) return@postDelayed
                if (et_verification_code == null) return@postDelayed
                et_verification_code.isFocusable = true
                et_verification_code.isFocusableInTouchMode = true
                et_verification_code.requestFocus()
                Utils.showSoftInput(context)
            }, 800L)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Cancelling first stops any later tick from writing to tv_send_code once the activity is
        // destroyed.
        timeCount.cancel()
        super.onDestroy()
    }

    fun closeNoCancelDialog() {
        try {
            // The dialog is dismissed only while it is showing, but the reference is always
            // cleared, so the next showNoCancelDialog builds a new one.
            noCancelDialog?.let { noCancelDialog ->
                if (noCancelDialog.isShowing) {
                    noCancelDialog.dismiss()
                }
            }
            noCancelDialog = null
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    /**
     * closeNoCancelDialog runs first, so every call replaces any open dialog with a fresh one. An
     * empty msg falls back to R.string.msg_waiting, and any exception is printed and swallowed.
     */
    fun showNoCancelDialog(isCancel: Boolean, msg: String?) {
        try {
            closeNoCancelDialog()
            if (noCancelDialog == null && context != null && !context!!.isFinishing) {
                noCancelDialog = NoCancelDialog(context)
                noCancelDialog!!.setMessage(if (!TextUtils.isEmpty(msg)) {
                    msg
                } else {
                    context!!.getString(R.string.msg_waiting)
                })
            }
            if (noCancelDialog != null && context != null && !context!!.isFinishing) {
                noCancelDialog!!.show()
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    private fun showInputManager(editText: EditText) {
        try {
            // ShowInputManagerRunnable runs on the view's handler after a 600 ms delay.
            editText.postDelayed(ShowInputManagerRunnable(editText), 600L)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
