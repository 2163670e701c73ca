/*
 * Shows a confirmation dialog for deleting the signed-in account. Once the user confirms, it calls
 * the logoff endpoint and then wipes the local login state. The host fills in the title and phone
 * through setTvTitle and setTvPhone. onCrate wires an agreement checkbox that controls whether the
 * action button is enabled. cancellationAccount picks a user and token, posts the request, and
 * sends success, tokenless users and missing users to exitReset, which clears the stored user,
 * dismisses the dialog and relaunches the app task; baseActivity supplies the progress dialog
 * shown during the request.
 */
package com.daltavex.allfree.view.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.alibaba.fastjson.JSON
import com.canyinghao.candialog.CanBaseDialog
import com.canyinghao.canokhttp.CanOkHttp
import com.canyinghao.canokhttp.callback.CanSimpleCallBack
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.model.MapBean
import com.daltavex.allfree.model.ResultBean
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.ui.webview.WebActivity

//注销账号
class CancellationAccountDialog( var baseActivity:BaseActivity): CanBaseDialog(
    baseActivity
){
    /**
     * Set by setTvTitle. If it is still null when the action runs, cancellationAccount falls back
     * to App.INSTANCE.userInfo.
     */
    var userBean:UserBean? = null
    fun setTvTitle(bean:UserBean?) {
        userBean = bean
        if (bean != null) {
            // Looks up tv_title in the inflated layout, so the content view from onCrate must
            // already be set. A null bean leaves the title untouched but still clears userBean.
            mContext.getString(R.string.cancellation_account_dialog_title, bean.uid).apply {
                findViewById<TextView>(R.id.tv_title).text = this
            }
        }

    }

    fun setTvPhone(phone:String?) {
        // A null or empty phone hides the row entirely instead of showing a blank formatted line.
        if (!phone.isNullOrEmpty()){
            mContext.getString(R.string.cancellation_account_dialog_phone, phone).apply {
                findViewById<TextView>(R.id.tv_phone).apply {
                    text = mContext.getString(R.string.cancellation_account_dialog_phone, phone)
                    visibility = View.VISIBLE
                }
            }
        }else{
            findViewById<TextView>(R.id.tv_phone).visibility = View.GONE
        }

    }

    override fun onCrate() {
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_cancellation_account,null))
        setLeftRightMargin(0)
        // The action button is enabled only while the agreement box is checked.
        findViewById<AppCompatCheckBox>(R.id.cb_auto_buy).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged( button: CompoundButton, z: Boolean) {
                findViewById<TextView>(R.id.tv_action).isEnabled =z
            }
        })
        val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#6491D9"))
        val toString = "我已阅读《用户协议》并确认注销账号"
        val spannableString = SpannableString(toString)
            // Indices 4 to 10 cover 《用户协议》 (characters 4 through 9 of the sentence), so the color
            // span and the click span apply to the same bracketed title.
            spannableString.setSpan(
                foregroundColorSpan, 4,
                10, 17
            )
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                WebActivity.startActivity(this@CancellationAccountDialog.mContext, Constants.user_agreement)
            }

            // Left empty to drop ClickableSpan's default underline and link color, so the
            // foreground span's color is the only styling.
            override fun updateDrawState(textPaint: TextPaint) {}
        }, 4, 10, 17)
        // LinkMovementMethod lets the ClickableSpan receive taps. The highlight color has zero
        // alpha, so a tap leaves no visible highlight.
        findViewById<TextView>(R.id.tv_agreement).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_agreement).highlightColor = Color.parseColor("#00969696")
        findViewById<TextView>(R.id.tv_agreement).text = spannableString
        // The wider row forwards taps to the checkbox, so the checkbox listener still updates
        // tv_action.
        findViewById<View>(R.id.view_cb_auto_buy).setOnClickListener {
            findViewById<AppCompatCheckBox>(R.id.cb_auto_buy).performClick()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_action).setOnClickListener {
            // Re-checks the box before sending any request, and the toast explains why nothing
            // happened.
            if (!findViewById<AppCompatCheckBox>(R.id.cb_auto_buy).isChecked){
                toast("请确认阅读并同意《用户协议》")
                return@setOnClickListener
            }
            cancellationAccount()
        }

    }

    /**
     * Ends the session locally by overwriting the persisted user entry, clearing the observable
     * user, hiding the progress dialog and closing this dialog, and only then restarting.
     */
    private fun exitReset() {
        KODE.DBA.userMapDao().insertMapBean(MapBean("user", ""))
        App.INSTANCE.dataUserBean.value = null
        if (baseActivity != null && !baseActivity.isFinishing) {
            baseActivity.cancelProgressDialog()
        }
        dismiss()
        try {
            // Prefers the top activity, then the reader activity. If neither exists, the app
            // callback clears activities itself and no restart happens.
            var activity = App.INSTANCE.appCallBack.topActivity
            //阅读页退出登录
            if (activity == null) {
                activity = App.INSTANCE.appCallBack.readerActivity as Activity?
            }
            if (activity == null) {
                App.INSTANCE.appCallBack.clearLoginOrAllActivity(true)
                return
            }
            val launchIntent: Intent? = activity.application?.packageManager
                ?.getLaunchIntentForPackage(activity.packageName)
            // CLEAR_TASK combined with NEW_TASK discards the existing back stack, so the launcher
            // activity starts without the old screens. The zero transitions make the switch
            // without animation.
            launchIntent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            if (launchIntent != null) {
                activity.startActivity(launchIntent)
                activity.overridePendingTransition(0, 0)
            }
            activity.finish()
        } catch (e: Exception) {
            // Errors during the restart are only logged, because the local login data was already
            // cleared above.
            e.printStackTrace()
        }

    }

    private fun cancellationAccount() {
        // With no user or an empty token there is nothing to send to the server, so only the local
        // reset runs.
        if (userBean==null){
            userBean =App.INSTANCE.userInfo
        }
        if (userBean!=null){
            if (TextUtils.isEmpty(userBean!!.access_token)){
                exitReset()
                return
            }
        }else{
            exitReset()
            return
        }
        if (baseActivity != null && !baseActivity.isFinishing) {
            baseActivity.showProgressDialog("")
        }
        // Sends the token in the access-token header, tags the request with the dialog context and
        // sets cache type 0 for this POST.
        CanOkHttp.getInstance()
            .addHeader("access-token",userBean!!.access_token)
            .setCacheType(0)
            .setTag(mContext).url(Api.getUrlByinterfaceapi("logoffuser")).post()
            .setCallBack(object : CanSimpleCallBack() {
                override fun onResponse(`object`: Any) {
                    var resultBean: ResultBean? = null
                    try {
                        // A body that fails to parse leaves resultBean null, which falls through
                        // to the generic failure toast.
                        resultBean = JSON.parseObject(`object`.toString(), ResultBean::class.java)
                    } catch (ignored: Exception) {
                    }
                    // Status 0 and status 422 both trigger the local reset. Any other status keeps
                    // the user signed in and shows the server's message when there is one.
                    if (resultBean != null && (resultBean.status == 0 || resultBean.status == 422)) {
                        exitReset()
                    } else if (resultBean != null && !TextUtils.isEmpty(resultBean.msg)) {
                        if (baseActivity != null && !baseActivity.isFinishing) {
                            baseActivity.cancelProgressDialog()
                        }
                        this.toast(resultBean.msg)
                    } else {
                        if (baseActivity != null && !baseActivity.isFinishing) {
                            baseActivity.cancelProgressDialog()
                        }
                        this.toast(R.string.cancellation_account_toast_fail)
                    }
                }

                override fun onFailure(type: Int, code: Int, e: String) {
                    if (baseActivity != null && !baseActivity.isFinishing) {
                        baseActivity.cancelProgressDialog()
                    }
                    // Type 2 shows the network error text; every other failure type shows the
                    // generic logoff failure text.
                    if (type == 2) {
                        this.toast(R.string.msg_network_error)
                    } else {
                        this.toast(R.string.cancellation_account_toast_fail)
                    }
                }
            })
    }
}
