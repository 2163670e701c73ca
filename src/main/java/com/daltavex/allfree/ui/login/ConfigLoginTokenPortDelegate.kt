/*
 * Binds the views of a Umeng verify page delegate to UVerificationLoginHelper. On creation it
 * shows the helper's carrier name and forwards the custom login button to the SDK's own
 * authsdk_login_view. The code-login button sets isDrivingVcodeLogin and then starts the helper's
 * activity. The QQ, Weibo and WeChat icons each first refresh uVActivityContext through
 * checkUVActivityContext. If the SDK agreement checkbox is unchecked they stop with a toast;
 * otherwise they show a wait dialog and launch UVerificationThirdLoginActivity with index 0, 1 or
 * 2. With no page context they fall back to autoStartLoginUpActivity.
 */
package com.daltavex.allfree.ui.login

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import com.daltavex.allfree.R
import com.daltavex.allfree.ext.toast
import com.umeng.umverify.view.UMAbstractPnsViewDelegate

class ConfigLoginTokenPortDelegate(private val loginHelper: UVerificationLoginHelper): UMAbstractPnsViewDelegate(){
    override fun onViewCreated(view: View) {
        // Because the cast is safe, a missing slogan view or one that is not a TextView just
        // leaves the carrier name unshown.
        val currentCarrierName = findViewById(R.id.slogan) as? TextView
        currentCarrierName?.text = loginHelper.getCurrentCarrierName()

        // 转发点击到 SDK 自带的一键登录按钮
        findViewById(R.id.btn_umeng_login).setOnClickListener {
            // The page is looked up first, as the QQ, Weibo and WeChat buttons do, so that
            // uVActivityContext points at it.
            loginHelper.checkUVActivityContext()
            // If the context is still null after the lookup, the click is dropped silently.
            loginHelper.uVActivityContext?.let {
                (it.window.decorView as ViewGroup).findViewById<View>(R.id.authsdk_login_view).performClick()
            }
        }
        findViewById(R.id.btn_code_login).setOnClickListener {
            // The flag is set before startActivity so the helper already sees it when starting.
            loginHelper.isDrivingVcodeLogin = true
            loginHelper.startActivity()
        }
        findViewById(R.id.iv_qq).setOnClickListener {
            loginHelper.checkUVActivityContext()
            if (loginHelper.uVActivityContext != null) {
                // 未勾选协议时提示并中止
                loginHelper.uVActivityContext?.let {
                    (it.window.decorView as ViewGroup).findViewById<CheckBox>(R.id.authsdk_checkbox_view).let {
                        // An unchecked agreement ends only this click handler, so no dialog or
                        // activity follows.
                        if (!it.isChecked) {
                            toast("请同意服务条款")
                            return@setOnClickListener
                        }
                    }
                }
                // The !! relies on the non-null check just above.
                loginHelper.showNoCancelDialog(true, loginHelper.uVActivityContext!!.getString(R.string.please_wait_for))
                // Index 0 marks QQ, while the Weibo and WeChat handlers pass 1 and 2.
                UVerificationThirdLoginActivity.startActivity(loginHelper.uVActivityContext, 0)
            } else {
                // Without a page context, the dialog and launch are skipped and
                // autoStartLoginUpActivity runs instead.
                loginHelper.autoStartLoginUpActivity()
            }
        }
        findViewById(R.id.iv_sina).setOnClickListener {
            loginHelper.checkUVActivityContext()
            if (loginHelper.uVActivityContext != null) {
                loginHelper.uVActivityContext?.let {
                    (it.window.decorView as ViewGroup).findViewById<CheckBox>(R.id.authsdk_checkbox_view).let {
                        if (!it.isChecked) {
                            toast("请同意服务条款")
                            return@setOnClickListener
                        }
                    }
                }
                loginHelper.showNoCancelDialog(true, loginHelper.uVActivityContext!!.getString(R.string.please_wait_for))
                UVerificationThirdLoginActivity.startActivity(loginHelper.uVActivityContext, 1)
            } else {
                loginHelper.autoStartLoginUpActivity()
            }
        }
        findViewById(R.id.iv_wechat).setOnClickListener {
            loginHelper.checkUVActivityContext()
            if (loginHelper.uVActivityContext != null) {
                loginHelper.uVActivityContext?.let {
                    (it.window.decorView as ViewGroup).findViewById<CheckBox>(R.id.authsdk_checkbox_view).let {
                        if (!it.isChecked) {
                            toast("请同意服务条款")
                            return@setOnClickListener
                        }
                    }
                }
                loginHelper.showNoCancelDialog(true, loginHelper.uVActivityContext!!.getString(R.string.please_wait_for))
                UVerificationThirdLoginActivity.startActivity(loginHelper.uVActivityContext, 2)
            } else {
                loginHelper.autoStartLoginUpActivity()
            }
        }
    }
}
