/*
 * Runs a third-party OAuth login (QQ, WeChat or Sina) from a translucent screen and hands the
 * result to a shared callback before closing. A caller starts it with an integer platform code,
 * and initView registers a listener on shareView and then triggers the matching login. Success
 * paths turn the share type into a platform name, pick a token and pass both to login. That method
 * wraps them in an action-tagged Intent for Constants.UMENG_THIRDLOGIN_CALLBACK. Error, cancel and
 * not-installed paths send a cancel Intent instead, and every reporting path finishes the
 * activity, so a missing callback silently drops the result.
 */
package com.daltavex.allfree.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.canyinghao.canshare.listener.CanShareListener
import com.canyinghao.canshare.model.OauthInfo
import com.canyinghao.canshare.weixin.WeiXinUtils
import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.toast
import com.socks.library.KLog

/**
 * 极光验证第三方登陆代理
 */
class UVerificationThirdLoginActivity : SwipeBackActivity() {

    /**
     * Layout of this screen.
     */
    override val layoutId:Int = R.layout.activity_jverification_thirdlogin
    /**
     * Platform code read from the launching Intent in initView; it only selects which login call
     * starts.
     */
    private var thirdType:Int = 0

    companion object {
        /**
         * A null activity makes this a no-op; the extra key must stay identical to the one
         * initView reads.
         */
        fun startActivity(activity: Activity?,thirdType:Int) {
            val bundle = Bundle()
            bundle.putInt("third_login_type", thirdType)
            if (activity != null) {
                val intent = Intent(activity, UVerificationThirdLoginActivity::class.java)
                intent.putExtras(bundle)
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.activity_switch_push_left_in,
                    R.anim.activity_switch_push_left_out)
            }
        }
    }

    override fun isTranslucentActivity(): Boolean = true

    override fun isThemeMain(): Boolean = true

    override fun initView(savedInstanceState: Bundle?) {

        // A missing extra gives 0, and 0 is the QQ branch in the dispatch below.
        thirdType = intent.getIntExtra("third_login_type", 0)

        // The listener is attached before the login call at the end of initView, so no callback
        // can fire before it is in place.
        shareView!!.setShareListener(object : CanShareListener() {
            override fun onComplete(type: Int, oauthInfo: OauthInfo?) {
                toast(R.string.msg_authorize_success)
                // If the activity is already finishing, this skips login entirely, so no result or
                // cancel is reported.
                if (context != null && !context.isFinishing && shareView != null) {
                    KLog.e(oauthInfo.toString())
                    // share types: 2 = WeChat, 4 = Sina, anything else = QQ
                    val platform = when(type){
                        4->"sina"
                        2->"weixin"
                        else ->"qq"
                    }
                    // Example: type 2 maps to "weixin" and sends refreshtoken, while type 4 maps
                    // to "sina" and sends accesstoken; a null oauthInfo sends an empty string.
                    val token = if (oauthInfo != null) {
                        if (platform == "weixin") oauthInfo.refreshtoken else oauthInfo.accesstoken
                    } else {
                        ""
                    }
                    login(platform,token)
                }
            }

            override fun onError() {
                toast(R.string.msg_authorize_failed)
                if (context != null && !context.isFinishing && shareView != null) {
                    // Reports a cancel to the callback, not an error, so the caller cannot tell
                    // failure from cancellation.
                    closeNoCancelDialogFinish()
                }
            }

            override fun onCancel() {
                toast(R.string.msg_authorize_cancel)
                if (context != null && !context.isFinishing && shareView != null) {
                    closeNoCancelDialogFinish()
                }
            }

            override fun onNoInstall(shareType: Int, text: String?) {
                super.onNoInstall(shareType, text)
                // Shows the text supplied by the share listener, which may be null.
                toast(text)
                if (context != null && !context.isFinishing && shareView != null) {
                    closeNoCancelDialogFinish()
                }
            }

            override fun onWeiXinLogin(code: String?) {
                KLog.e("onWeiXinLogin$code")
                // The screen stays until the code-for-token exchange below reports.
                WeiXinUtils().getWeiXinToken(code,object:CanShareListener(){
                    override fun onComplete(type: Int, oauthInfo: OauthInfo?) {
                        // Unlike the outer success path, this one has no finishing check and
                        // always reports as "weixin".
                        val token = if (oauthInfo != null) oauthInfo.refreshtoken else ""
                        login("weixin",token)
                    }

                    override fun onError() {
                        toast(R.string.msg_authorize_failed)
                        if (context != null && !context.isFinishing && shareView != null) {
                            closeNoCancelDialogFinish()
                        }
                    }

                    override fun onCancel() {
                        toast(R.string.msg_authorize_cancel)
                        if (context != null && !context.isFinishing && shareView != null) {
                            closeNoCancelDialogFinish()
                        }
                    }

                    // Left empty because the nested exchange listener receives no further codes.
                    override fun onWeiXinLogin(code: String?) {
                    }

                })
            }
        })

        // Dispatch mapping, as the one-key page passes it: 0 (also the default) is QQ, 2 is WeChat,
        // and any other value, i.e. 1, is Sina.
        when (thirdType) {
            0 -> shareView!!.qqLogin()
            2 -> shareView!!.weiChatLogin()
            else -> shareView!!.sinaLogin()
        }
    }

    /**
     * Unknown platform names yield a null Intent, which is reported as a cancel; the activity
     * finishes whether or not a callback is registered.
     */
    fun login(platform: String,token:String?){
        val intent:Intent? = when(platform){
            "weixin"->{
                val intent = Intent("ACTION_JVERIFICATION_WEIXIN_LOGIN")
                intent.putExtra("platform","weixin")
                intent.putExtra("token",token)
                intent
            }
            "qq"->{
                val intent2 = Intent("ACTION_JVERIFICATION_QQ_LOGIN")
                intent2.putExtra("platform","qq")
                intent2.putExtra("token",token)
                intent2
            }
            "sina"->{
                val intent3 = Intent("ACTION_JVERIFICATION_SINA_LOGIN")
                intent3.putExtra("platform", "sina")
                intent3.putExtra("token", token)
                intent3
            }else->{
                null
            }
        }

        // With no callback set, nothing is sent, but finish still runs.
        Constants.UMENG_THIRDLOGIN_CALLBACK?.apply {
            intent?.let {
                onChanged(it)
            }?: run{
                onChanged(Intent("ACTION_JVERIFICATION_CANCEL_LOGIN"))
            }
        }
        finish()
    }

    /**
     * Shared exit for failure paths: always sends the cancel action, then closes the screen.
     */
    internal fun closeNoCancelDialogFinish() {
        Constants.UMENG_THIRDLOGIN_CALLBACK?.apply {
            onChanged(Intent("ACTION_JVERIFICATION_CANCEL_LOGIN"))
        }
        finish()
    }
}
