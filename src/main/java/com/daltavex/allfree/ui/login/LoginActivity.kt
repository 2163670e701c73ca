/*
 * Runs the login screen, where the user signs in with a phone code or through QQ, Sina or WeChat
 * authorization once the agreement box is checked. User actions call LoginActViewModel
 * (sendPhoneCode, getApiUserToken, getUserInfo), and LiveData observers carry the replies back.
 * phoneCodeData opens VCodeActivity or the image-verification dialog, userTokenData leads either
 * to ICodeActivity or to getUserInfo, and userData ends the flow by opening ReaderActivity. The
 * chosen area code is kept in tv_area_code's tag, which is set from AreaCodeActivity's result and
 * read on each send. popupWindow and noCancelDialog are reset to null when closed, so a later show
 * builds a new instance.
 */
package com.daltavex.allfree.ui.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View

import androidx.lifecycle.Observer

import com.alibaba.fastjson.JSON
import com.canyinghao.canshare.listener.CanShareListener
import com.canyinghao.canshare.model.OauthInfo
import com.canyinghao.canshare.weixin.WeiXinUtils
import com.daltavex.JNISecurity
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.getStatusBarHeight
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.ImageCode
import com.daltavex.allfree.model.VerificationBean
import com.daltavex.allfree.ui.login.bind.loginActKodeinModule
import com.daltavex.allfree.ui.login.viewmodel.LoginActViewModel
import com.daltavex.allfree.ui.mine.AreaCodeActivity
import com.daltavex.allfree.ui.reader.ReaderActivity
import com.daltavex.allfree.ui.webview.WebActivity
import com.daltavex.allfree.utils.UserTaskNewHelper
import com.daltavex.allfree.view.areacode.AreaCode
import com.daltavex.allfree.view.dialog.BasePopupWindow
import com.daltavex.allfree.view.dialog.GeneralDialog
import com.daltavex.allfree.view.dialog.LoginVerificationDialog
import com.daltavex.allfree.view.dialog.NoCancelDialog

import com.socks.library.KLog

import kotlinx.android.synthetic.main.activity_login.*

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

/**
 * 登录界面
 */
class LoginActivity : SwipeBackActivity() {
    /**
     * Built in initView before its callback is set; being lateinit, any access before initView
     * runs throws.
     */
    lateinit var loginVerificationDialog: LoginVerificationDialog
    /**
     * Agreement hint anchored to cb_user_agreement; null whenever it is not showing, because its
     * dismiss listener clears the field.
     */
    var popupWindow: BasePopupWindow? = null
    /**
     * Waiting dialog shown while a third-party authorization is running; only showNoCancelDialog
     * creates it and only closeNoCancelDialog clears it.
     */
    var noCancelDialog: NoCancelDialog? = null

    override val layoutId: Int = R.layout.activity_login

    /**
     * The container is built lazily on first access; it extends parentKodein and adds
     * loginActKodeinModule, and viewModel is resolved from it.
     */
    override val kodein: Kodein = Kodein.lazy(false) {
        extend(parentKodein, false)
        import(loginActKodeinModule, false)
    }

    /**
     * Resolved from kodein on first use, so the observers registered in initView trigger the
     * lookup.
     */
    val viewModel: LoginActViewModel by instance<LoginActViewModel>()

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Any Exception from the two JNISecurity calls is discarded, so screen setup continues
        // either way.
        try {
            JNISecurity.initInApplication(App.INSTANCE)
            JNISecurity.jVerify()
        } catch (e: Exception) {
        }
        // Only a true "action" extra shows the toolbar; with no extra the default false makes it
        // INVISIBLE, which still keeps its space in the layout.
        val isFromOtherAct = intent.getBooleanExtra("action", false) // 是否有后退图标
        toolbar.let {
            if (isFromOtherAct) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.INVISIBLE
            }
        }

        if (Utils.isAtLeastLollipop()) {
            // Top padding of the status-bar height keeps content below the status bar when
            // Utils.isAtLeastLollipop() holds.
            ll_root_view.setPadding(0, getStatusBarHeight(getContext()), 0, 0)
        }

        // Request code 1 is the one onActivityResult checks before it reads the chosen area.
        tv_area_code.setOnClickListener {
            startActivityForResult(Intent(this, AreaCodeActivity::class.java), 1)
        }

        loginVerificationDialog = LoginVerificationDialog(this)

        loginVerificationDialog.setVerifyCallback(object : LoginVerificationDialog.VerificationCallBack {
            override fun verifyCancel() {
            }

            // Resends the phone code together with the image code; the area is read from
            // tv_area_code's tag and falls back to an empty string while no area has been picked.
            override fun doVerify(imageCode: ImageCode?, phone: String?, countryCode: String?, countryName: String?) {
                val areaCode = tv_area_code?.tag as? String ?: ""
                viewModel.sendPhoneCode(phone, imageCode, areaCode)
            }
        })

        // A token with is_invite 0 and non-empty loacl_authorization_token and login_type goes to
        // ICodeActivity and stops there; otherwise a non-empty token is used to fetch the user
        // info, which later arrives in userData.
        viewModel.userTokenData.observe(this, Observer {
            it?.let { tokenBean ->
                if (tokenBean.is_invite == 0 && !TextUtils.isEmpty(tokenBean.loacl_authorization_token) && !TextUtils.isEmpty(tokenBean.login_type)) {
                    val context = getContext()
                    if (context?.isFinishing == false) {
                        cancelProgressDialog()
                        ICodeActivity.startActivity(getContext(), tokenBean.loacl_authorization_token!!, tokenBean.login_type!!, tokenBean.openid)

                    }
                    return@Observer
                }
                if (!TextUtils.isEmpty(tokenBean.token)) {
                    viewModel.getUserInfo(tokenBean.token!!, tokenBean.local_login_type)
                }
            }
        })

        // Only a value of 0 shows the progress dialog; null or any other number hides it.
        viewModel.dataLoadView.observe(this, Observer {
            if (it == null || it != 0) {
                cancelProgressDialog()
            } else {
                showProgressDialog()
            }
        })

        // A non-null user means login succeeded: the user task is initialized, ReaderActivity
        // starts, clearLoginOrAllActivity is called with true, and the push-up transition runs.
        viewModel.userData.observe(this, Observer {
            it?.let {
                viewModel.toast("登录成功")
                UserTaskNewHelper.getInstance().initUserLoadTask()
                val intent = Intent(getContext(), ReaderActivity::class.java)
                startActivity(intent)
                App.INSTANCE.appCallBack.clearLoginOrAllActivity(true)
                overridePendingTransition(R.anim.activity_switch_push_up_in,
                        R.anim.activity_switch_push_up_out)
            }
        })

        // Status 0 opens VCodeActivity with the current phone and area. Status 1031 or 1028 opens
        // the image-verification dialog. Any other status only shows msg when it is not empty.
        viewModel.phoneCodeData.observe(this, Observer {
            if (it.status != null && it.status == 0) {
                viewModel.toast(R.string.msg_send_success)
                val areaCode = tv_area_code?.tag as? String ?: ""
                val countryName = tv_area_code.text.toString()
                VCodeActivity.startActivity(this@LoginActivity, viewModel.curPhone,
                        areaCode, countryName)

            } else if (it.status != null && it.status == 1031 || it.status != null && it.status == 1028) {
                // Of the two dialog statuses, only 1028 also shows msg as a toast.
                if (!TextUtils.isEmpty(it.msg)) {
                    if (it.status != null && it.status == 1028) {
                        viewModel.toast(it.msg)
                    }
                }
                // If data fails to parse as a VerificationBean, or parses to null, a send-failed
                // toast is shown and the dialog does not open.
                val data = try {
                    JSON.parseObject(it.data, VerificationBean::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    viewModel.toast(R.string.msg_send_failed)
                    return@Observer
                }
                if (data == null) {
                    viewModel.toast(R.string.msg_send_failed)
                    return@Observer
                }
                val areaCode = tv_area_code?.tag as? String ?: ""
                val areaName = tv_area_code.text.toString()
                // The dialog keeps the phone and area so that doVerify can resend the code with
                // them.
                loginVerificationDialog.setData(data, viewModel.curPhone, areaCode, areaName)
                loginVerificationDialog.show()
            } else if (!TextUtils.isEmpty(it.msg)) {
                viewModel.toast(it.msg)
            }
        })

        // A single listener handles the results of all three third-party logins started by the
        // icons below.
        getShareView()!!.setShareListener(object : CanShareListener() {

            override fun onComplete(type: Int, info: OauthInfo?) {
                toast(R.string.msg_authorize_success)
                if (getContext()?.isFinishing == false && getShareView() != null) {
                    KLog.e(info.toString())
                    // The login type picks the backend name: 4 gives "sina", 2 gives "weixin", and
                    // any other value gives "qq".
                    val by = when (type) {
                        4 -> "sina"
                        2 -> "weixin"
                        else -> "qq"
                    }
                    // "weixin" sends the refresh token and the others send the access token; a
                    // null info still calls getApiUserToken, with an empty string.
                    val token: String = if (info != null) {
                        if ("weixin" == by) info.refreshtoken!! else info.accesstoken!!
                    } else {
                        ""
                    }
                    viewModel.getApiUserToken(by, token)
                    closeNoCancelDialog()
                }
            }

            override fun onError() {
                toast(R.string.msg_authorize_failed)
                if (getContext()?.isFinishing == false && getShareView() != null) {
                    closeNoCancelDialog()
                }
            }

            override fun onCancel() {
                toast(R.string.msg_authorize_cancel)
                if (getContext()?.isFinishing == false && getShareView() != null) {
                    closeNoCancelDialog()
                }
            }

            override fun onNoInstall(type: Int, hint: String?) {
                super.onNoInstall(type, hint)
                toast(hint)
                if (getContext()?.isFinishing == false && getShareView() != null) {
                    closeNoCancelDialog()
                }
            }


            // WeChat returns a code instead of a token. The waiting dialog closes first, then
            // WeiXinUtils exchanges the code and its refresh token is sent as "weixin".
            override fun onWeiXinLogin(code: String?) {
                KLog.e("onWeiXinLogin")
                closeNoCancelDialog()
                WeiXinUtils().getWeiXinToken(code, object : CanShareListener() {
                    override fun onComplete(type: Int, info: OauthInfo?) {
                        val token: String = if (info != null)
                            info.refreshtoken!!
                        else ""
                        viewModel.getApiUserToken("weixin", token)

                    }

                    override fun onError() {
                        toast(R.string.msg_authorize_failed)
                        if (getContext()?.isFinishing == false && getShareView() != null) {
                            closeNoCancelDialog()
                        }
                    }

                    override fun onCancel() {
                        toast(R.string.msg_authorize_cancel)
                        if (getContext()?.isFinishing == false && getShareView() != null) {
                            closeNoCancelDialog()
                        }
                    }

                    override fun onWeiXinLogin(code: String?) {

                    }
                })
            }

        })

        // Checking the box removes the agreement hint, if one is showing.
        cb_user_agreement.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                popupWindow?.dismiss()
            }
        }

        // performClick toggles the checkbox, which also fires the checked-change listener above.
        view_cb_user_agreement.setOnClickListener {
            cb_user_agreement.performClick()
        }

        // The text of et_invitation_code is sent as the phone with no image code. The keyboard is
        // hidden only when that text is not empty, and the request is made only while the
        // agreement is checked.
        tv_send_code.setOnClickListener {
            if (!TextUtils.isEmpty(et_invitation_code.text)) {
                hideKeyBoard(et_invitation_code)
            }
            if (cb_user_agreement.isChecked) {
                val areaCode = tv_area_code?.tag as? String ?: ""
                viewModel.sendPhoneCode(et_invitation_code.text.toString(), null, areaCode)
            } else {
                showLoginAgreementHint()
            }

        }

        // Each login icon follows the same steps: it needs the agreement, then shows the waiting
        // dialog, then starts the login; the share listener closes the dialog.
        iv_qq.setOnClickListener {
            if (!cb_user_agreement.isChecked) {
                showLoginAgreementHint()
                return@setOnClickListener
            }
            showNoCancelDialog(true, "")
            getShareView()!!.qqLogin()
        }

        iv_sina.setOnClickListener {
            if (!cb_user_agreement.isChecked) {
                showLoginAgreementHint()
                return@setOnClickListener
            }
            showNoCancelDialog(true, "")
            getShareView()!!.sinaLogin()
        }

        iv_wx.setOnClickListener {
            if (!cb_user_agreement.isChecked) {
                showLoginAgreementHint()
                return@setOnClickListener
            }
            showNoCancelDialog(true, "")
            getShareView()!!.weiChatLogin()
        }

        // btn_clear is visible only while the field holds text.
        et_invitation_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val isTextNull = TextUtils.isEmpty(s)
                btn_clear.visibility = if (isTextNull) View.INVISIBLE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        btn_clear.setOnClickListener {
            et_invitation_code.setText("")
        }

        // Indices 6 to 12 (end exclusive) cover 《用户协议》 and 13 to the end cover 《隐私政策》; the 、 at
        // index 12 gets no color and no click.
        val spannableString = SpannableString("已阅读并同意《用户协议》、《隐私政策》")
        val coloSpan = ForegroundColorSpan(Color.parseColor("#6491D9"))
        val coloSpan2 = ForegroundColorSpan(Color.parseColor("#6491D9"))
        spannableString.setSpan(coloSpan, 6, 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(coloSpan2, 13, spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Opens the user agreement URL only when Constants.user_agreement is non-empty;
        // updateDrawState removes the default link underline.
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(p0: View) {
                if (!TextUtils.isEmpty(Constants.user_agreement)) {
                    WebActivity.startActivity(getContext(), Constants.user_agreement)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }

        // Same as the first span, but for Constants.user_ysxy.
        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(p0: View) {
                if (!TextUtils.isEmpty(Constants.user_ysxy)) {
                    WebActivity.startActivity(getContext(), Constants.user_ysxy)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false

            }

        }
        spannableString.setSpan(clickableSpan, 6, 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(clickableSpan2, 13, spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // ClickableSpan only receives taps when LinkMovementMethod is set; the highlight color has
        // alpha 00, so a tap leaves no visible highlight.
        tv_privacy.movementMethod = LinkMovementMethod.getInstance()
        tv_privacy.highlightColor = Color.parseColor("#00969696")
        tv_privacy.text = spannableString
        // Called with false once setup is done, while the login success path calls it with true.
        App.INSTANCE.appCallBack.clearLoginOrAllActivity(false)
    }

    /**
     * A new intent carrying isfinish=true finishes this instance; any other new intent leaves it
     * open.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null && intent.extras?.getBoolean("isfinish") == true) {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The serialized AreaCode is shown as "+IsoCode", and its CountryCode goes into the tag
        // that the send paths read.
        if (Activity.RESULT_OK == resultCode && requestCode == 1) {
            data?.let {
                if (it.hasExtra("intent_bean")) {
                    val b = it.getSerializableExtra("intent_bean") as? AreaCode
                    b?.let { bean ->
                        tv_area_code.text = "+${bean.IsoCode}"
                        tv_area_code.tag = bean.CountryCode
                    }
                }
            }
        }
    }

    /**
     * Returns true when a network is available; otherwise it shows a one-button error dialog and
     * returns false.
     */
    fun isNetworkAvailable(): Boolean {
        if (com.daltavex.allfree.ext.isNetworkAvailable(this)) {
            return true
        }
        GeneralDialog(getContext())
                .setOneButtonMode()
                .setMsgMode()
                .setSureBtnClickListener { dialog ->
                    dialog.dismiss()
                }
                .setDialogMsg(R.string.net_err_hint)
                .setSureText(R.string.btn_confirm_hint)
                .show()
        return false
    }

    /**
     * Safe to call when no dialog exists. Any Throwable from dismiss is printed, and the field is
     * then not cleared.
     */
    fun closeNoCancelDialog() {
        try {
            noCancelDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
            noCancelDialog = null
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * Closes any existing dialog first, so only one is shown at a time. isCancel is not read.
     */
    fun showNoCancelDialog(isCancel: Boolean, msg: String?) {
        try {
            closeNoCancelDialog()
            val context = getContext()
            if (noCancelDialog == null && context != null && !context.isFinishing) {
                noCancelDialog = NoCancelDialog(context)
                // A null or empty msg falls back to R.string.msg_waiting.
                val message = msg.let {
                    if (TextUtils.isEmpty(it)) {
                        context.getString(R.string.msg_waiting)
                    } else {
                        it
                    }
                }
                noCancelDialog?.setMessage(message)
            }
            if (noCancelDialog != null && context != null && !context.isFinishing) {
                noCancelDialog?.show()
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * Does nothing while a popup exists; the dismiss listener sets popupWindow to null, so the
     * next call builds it again.
     */
    fun showLoginAgreementHint() {
        if (popupWindow == null) {
            val popupView = LayoutInflater.from(getContext()).inflate(
                    R.layout.login_agreement_pop_window, null)
            // The popup is 112 by 40 dp and not focusable; setting a ColorDrawable background
            // allows outside-touch handling.
            popupWindow = BasePopupWindow(popupView, dp2px(112), dp2px(40), false)
            popupWindow?.setBackgroundDrawable(ColorDrawable())
            popupWindow?.isOutsideTouchable = false
            popupWindow?.isTouchable = true
            popupWindow?.setOnDismissListener {
                popupWindow = null
            }
            try {
                // Negative offsets of 48 and 56 dp move the hint left of the checkbox and above it
                // instead of below.
                popupWindow?.showAsDropDown(cb_user_agreement, -dp2px(48), -dp2px(56))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun isThemeMain(): Boolean {
        return true
    }

    override fun isWhiteStatusBar(): Boolean {
        return true
    }

}
