package com.daltavex.allfree.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.lifecycle.Observer
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.model.UserTokenBean
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.ui.login.repository.LoginActRepository
import com.daltavex.allfree.view.dialog.NoCancelDialog
import com.mobile.auth.gatewayauth.LoginAuthActivity
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.view.UMAuthRegisterXmlConfig
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Drives the Umeng one-key (carrier) login for [LoginActionActivity]: pre-login, token request,
 * the third-party buttons of the one-key page and the app login with the token. Whenever the
 * one-key page cannot be used, it falls back to the SMS login screen [LoginActivity].
 */
class UVerificationLoginHelper(activity: BaseActivity) {

    val TAG: String = "UVerificationLogin"

    /** The activity that started the login; cleared by [onDestroyHelper]. */
    private var hostActivity: BaseActivity? = activity

    /**
     * The activity that shows the login UI: the SDK's one-key page while it is open (see
     * [checkUVActivityContext]), or the host activity while a login request runs.
     */
    var uVActivityContext: Activity? = null
        private set

    /** Set once the SMS login has been chosen or opened, so it is never opened twice. */
    var isDrivingVcodeLogin: Boolean = false

    val umVerifyHelper: UMVerifyHelper = UMVerifyHelper.getInstance(App.INSTANCE, TokenResultListener(this))

    private val repository = LoginActRepository()
    private val scope = MainScope()
    private var noCancelDialog: NoCancelDialog? = null

    /** Results of UVerificationThirdLoginActivity (QQ / Weibo / WeChat from the one-key page). */
    private val thirdLoginCallback = Observer<Intent> { intent ->
        val platform = intent.getStringExtra("platform")
        if (intent.action == "ACTION_JVERIFICATION_CANCEL_LOGIN" || TextUtils.isEmpty(platform)) {
            closeNoCancelDialog()
        } else {
            login(platform!!, intent.getStringExtra("token"))
        }
    }

    /** The top activity when it is one of the app's own screens. */
    val topBaseAct: BaseActivity?
        get() = (App.INSTANCE.appCallBack.getTopActivity() as? BaseActivity)
            ?: hostActivity?.takeIf { !it.isFinishing }

    /**
     * Starts the one-key login: the SDK first prepares the carrier page (LoginAuthPreListener),
     * then the token is asked for (PreLoginSuccessRunnable), which opens the page with the app's
     * own buttons (ConfigLoginTokenPortDelegate); its token is handled by TokenResultListener.
     */
    fun loginAuth() {
        Constants.UMENG_THIRDLOGIN_CALLBACK = thirdLoginCallback
        topBaseAct?.showProgressDialog(App.INSTANCE.getString(R.string.please_wait_for))
        umVerifyHelper.setAuthSDKInfo(UMVERIFY_SECRET)
        umVerifyHelper.addAuthRegisterXmlConfig(UMAuthRegisterXmlConfig.Builder()
            .setLayout(R.layout.view_login_token_port, ConfigLoginTokenPortDelegate(this)).build())
        umVerifyHelper.accelerateLoginPage(PRE_LOGIN_TIMEOUT, LoginAuthPreListener(this))
    }

    /**
     * Points [uVActivityContext] at the SDK's one-key page when it is the top activity and still
     * open, otherwise clears it.
     */
    fun checkUVActivityContext() {
        val top = App.INSTANCE.appCallBack.getTopActivity()
        uVActivityContext = if (top is LoginAuthActivity && !top.isFinishing) top else null
    }

    /**
     * Logs in to the app with a carrier token ("mobile_token") or a third-party token ("qq",
     * "weixin", "sina"). Without a token, or without any activity to show the login on, the SMS
     * login opens instead.
     */
    fun login(type: String, token: String?) {
        if (uVActivityContext == null || uVActivityContext!!.isFinishing) {
            checkUVActivityContext()
        }
        if (uVActivityContext == null) {
            uVActivityContext = hostActivity?.takeIf { !it.isFinishing } ?: topBaseAct
        }
        if (TextUtils.isEmpty(token) || uVActivityContext == null) {
            closeNoCancelDialog()
            autoStartLoginUpActivity()
            return
        }
        scope.launch {
            loginWithToken(this@UVerificationLoginHelper, type, token!!)
        }
    }

    suspend fun getApiUserToken(platform: String, token: String): WanResponse<UserTokenBean>? =
        repository.getApiUserToken(platform, token)

    /** Also stores the user (see BaseRepository.saveDbUserInfo). */
    suspend fun getUserInfo(token: String, loginType: String?): WanResponse<UserBean>? =
        repository.getApiUserInfo(token, loginType ?: "")

    /**
     * Opens the SMS login when the one-key login cannot go on, unless it has been opened already.
     */
    fun autoStartLoginUpActivity() {
        if (isDrivingVcodeLogin) {
            return
        }
        isDrivingVcodeLogin = true
        startActivity()
    }

    /**
     * Opens the SMS login screen and closes the one-key page.
     */
    fun startActivity() {
        topBaseAct?.cancelProgressDialog()
        closeNoCancelDialog()
        val from: Activity? = topBaseAct ?: uVActivityContext
        val intent = Intent(from ?: App.INSTANCE, LoginActivity::class.java)
        if (from == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            App.INSTANCE.startActivity(intent)
        } else {
            from.startActivity(intent)
            from.overridePendingTransition(R.anim.activity_switch_push_left_in, R.anim.activity_switch_push_left_out)
        }
        umVerifyHelper.quitLoginPage()
    }

    /**
     * The carrier of the SIM, shown as the slogan of the one-key page; null when unknown.
     */
    fun getCurrentCarrierName(): String? {
        val tm = App.INSTANCE.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return null
        return when (tm.simOperator) {
            "46000", "46002", "46004", "46007", "46008" -> "中国移动"
            "46001", "46006", "46009" -> "中国联通"
            "46003", "46005", "46011" -> "中国电信"
            else -> tm.simOperatorName?.takeIf { it.isNotEmpty() }
        }
    }

    /**
     * Shows a wait dialog over [uVActivityContext] (or the top screen). With [isNoCancel] the back
     * key does not close it.
     */
    fun showNoCancelDialog(isNoCancel: Boolean, msg: String?) {
        closeNoCancelDialog()
        val activity = uVActivityContext ?: topBaseAct ?: return
        if (activity.isFinishing) return
        try {
            noCancelDialog = NoCancelDialog(activity).apply {
                setMessage(if (TextUtils.isEmpty(msg)) activity.getString(R.string.msg_waiting) else msg)
                setCancelable(!isNoCancel)
                show()
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    fun closeNoCancelDialog() {
        try {
            noCancelDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        noCancelDialog = null
    }

    /**
     * Ends the one-key login: closes its page and dialogs and stops taking third-party results.
     */
    fun onDestroyHelper() {
        if (Constants.UMENG_THIRDLOGIN_CALLBACK === thirdLoginCallback) {
            Constants.UMENG_THIRDLOGIN_CALLBACK = null
        }
        closeNoCancelDialog()
        umVerifyHelper.removeAuthRegisterXmlConfig()
        umVerifyHelper.quitLoginPage()
        uVActivityContext = null
        hostActivity = null
        scope.cancel()
    }

    companion object {
        /** The app's one-key login secret from the Umeng console. */
        const val UMVERIFY_SECRET = "YOUR_UMVERIFY_SECRET"
        const val PRE_LOGIN_TIMEOUT = 5000
    }
}
