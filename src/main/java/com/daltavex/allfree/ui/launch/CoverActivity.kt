/*
 * Runs the splash screen that decides where the app goes after launch. It first gets privacy
 * consent and the phone-state permission, then loads config through the view model. If the launch
 * came from a push it opens the reader and, where given, a comic dialog or web page. Otherwise it
 * races a 1000 ms timer that shows a locally cached opening ad against the server ad request, with
 * a 3000 ms fallback to go2Main. The shared `timeOutStatus`, `startTime` and `isGoTOLogin` fields,
 * plus the activity's finishing state, keep these delayed callbacks from navigating more than
 * once.
 */
package com.daltavex.allfree.ui.launch

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import com.daltavex.JNISecurity
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.adsdk.toutiao.TTOpenAdvActivity
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.ext.putObjectExt
import com.daltavex.allfree.ext.permission.request
import com.daltavex.allfree.model.OpenAdvBean
import com.daltavex.allfree.model.PushBean
import com.daltavex.allfree.model.SetConfigBean
import com.daltavex.allfree.ui.launch.bind.guideKodeinModule
import com.daltavex.allfree.ui.launch.viewmodel.GuideActViewModel
import com.daltavex.allfree.ui.login.LoginActionActivity
import com.daltavex.allfree.ui.reader.ReaderActivity
import com.daltavex.allfree.ui.reader.ReaderDialogActivity
import com.daltavex.allfree.ui.webview.WebActivity
import com.daltavex.allfree.utils.AdvUpHelper
import com.daltavex.allfree.utils.InfoUtils
import com.daltavex.allfree.utils.RxTimerUtil
import com.daltavex.allfree.utils.UMengHelper
import com.daltavex.allfree.utils.UserTaskNewHelper
import com.daltavex.allfree.view.dialog.PrivacyPolicyDialog
import com.socks.library.KLog

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

/**
 * 闪屏页
 */

class CoverActivity : BaseActivity() {

    /**
     * Set only on the login path. The reader paths call finish(), so the isFinishing check in
     * go2Main blocks their repeats instead.
     */
    var isGoTOLogin = false// 是否已跳转到登录页

    override val layoutId: Int = R.layout.activity_cover

    /**
     * Built lazily on top of the parent container with the guide module added; `viewModel` below
     * is resolved from it on first use.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(guideKodeinModule)
    }

    /**
     * Moves from 0 to 1 when the 1000 ms timer fires first, or from 0 to 2 when the server ad
     * answers first. Whichever happens second sees a non-zero value and does nothing.
     */
    var timeOutStatus = 0 ///0 等待  1:超时  2:接口获得数据

    //保存广告图请求或显示的开始时间
    var startTime = 0L

    val viewModel: GuideActViewModel by instance()

    /**
     * When consent is missing, config is fetched while the dialog shows. OK starts the SDKs and
     * moves on to the permission step. Cancel closes the splash without navigating.
     */
    override fun initView(savedInstanceState: Bundle?) {
        KLog.e("jVerify:" + JNISecurity.jVerify())
        if (!SetConfigBean.isAgreePrivacy(context)) {
            viewModel.getConfig()
            val mPrivacyPolicyDialog = PrivacyPolicyDialog(context)
            mPrivacyPolicyDialog.showManager()
            mPrivacyPolicyDialog.setOnOkClickListener(View.OnClickListener {
                try {
                    // A failing SDK init is only logged, so the permission request and navigation
                    // still run.
                    App.INSTANCE.appInit.initSdk()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                requestPermission()
            })
            mPrivacyPolicyDialog.setOnCancelClickListener(View.OnClickListener {
                this.finish()
            })
        } else {
            requestPermission()
        }
    }

    /**
     * Granted, denied and never-ask-again all continue to initViewCover, so navigation does not
     * depend on this permission. A rationale prompt simply retries the request.
     */
    private fun requestPermission() {
        request(this, arrayOf(Manifest.permission.READ_PHONE_STATE)) {
            onGranted {
                initViewCover()
            }
            onDenied {
                initViewCover()
            }
            onShowRationale {
                it.retry()
            }
            onNeverAskAgain {
                initViewCover()
            }
        }
    }

    /**
     * The push payload is read from the intent before config loads, so the branch below is fixed
     * by how the activity was launched.
     */
    private fun initViewCover() {
        InfoUtils.initPhoneInfo()    //第一次授权成功后再去获取一次

        val bean = handleOpenClick()// 推送广告
        viewModel.getConfigAndInitPath {
            // Only a logged-in user gets their task progress refreshed; a null user skips it and
            // later goes to login.
            App.INSTANCE.userInfo?.let {
                with(UserTaskNewHelper.getInstance()) {
                    updateUserBean(App.INSTANCE.userInfo)
                    refreshNativeProgress()
                }
            }

            if (bean == null) {//非推送广告
                startTime = System.currentTimeMillis()
                // Example: if the server has not answered after 1000 ms, status becomes 1 and the
                // cached ad is shown. A server reply at 1500 ms is then ignored.
                App.handler.postDelayed(
                    {
                        if (timeOutStatus != 2) {
                            timeOutStatus = 1
                            KLog.e("openadv getUserACache")
                            try {///防止UI线程崩溃  闪退
                                showOpenAdv(AdvUpHelper.getInstance().getOpenAdvBeanLocal(), startTime)
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        }
                    } , 1000)
                AdvUpHelper.getInstance().getOpenAdv(object : AdvUpHelper.AdvCallBack {
                    override fun onResponseAdvCallBack(adv: Any?) {
                        // getOpenAdv answers twice with a cached ad (cache, then network): only the first counts.
                        if (timeOutStatus != 0) return
                        timeOutStatus = 2
                        KLog.e("openadv onResponseAdvCallBack")
                        // A null ad from the server goes straight to go2Main rather than waiting
                        // for the 3000 ms fallback.
                        adv?.let { showOpenAdv(it, startTime) } ?: kotlin.run {
                            go2Main()
                        }
                    }
                })

                //防止服务器接口未返回
                App.handler.postDelayed({
                    // Fires no matter what happened before. If an ad already finished this
                    // activity, or login was already opened, go2Main returns at once.
                    go2Main()
                }, 3000)



            } else
            { ///是推送广告
                // The comic id is forwarded so go2Main can pick the reader-plus-dialog path when
                // it is non-empty.
                go2Main(bean.comic_id)
                if(!bean.url.isNullOrEmpty()) {
                    // The page is opened 1000 ms later on whatever activity is then on top,
                    // falling back to this context.
                    RxTimerUtil.getInstance().timer(1000, RxTimerUtil.IRxNext {
                        WebActivity.startActivity(App.INSTANCE.appCallBack.topActivity ?: context, bean.url)
                    })
                }
            }
        }
    }

    /**
     * 显示开屏广告
     */
    fun showOpenAdv(advs: Any?, startTime: Long) {
        // With no ad or no logged-in user there is nothing to show, so navigation continues at
        // once.
        if (advs == null || App.INSTANCE.userInfo == null ) {
            go2Main()
            return
        }
        try {
            // Nothing happens when no top activity is known, and then the splash is not finished
            // here either.
            App.INSTANCE.appCallBack.topActivity?.let { activity ->
                if (advs is OpenAdvBean) {
                    KLog.e("openadv showOpenAdv" + advs.image_url)
                    // Example: an ad arriving 8000 ms after startTime is not launched, but a top
                    // CoverActivity is still finished below.
                    if(System.currentTimeMillis() - startTime < 7000) {
                        val bundle = Bundle().apply {
                            putObjectExt("intent_bean", advs)
                            putObjectExt("advertiseSdkPlaceId", advs.advertiseSdkPlaceId)
                            // intent_other tells the ad screen whether it was opened from this
                            // splash (true) or over another screen (false).
                            when (activity) {
                                is CoverActivity -> {
                                    putObjectExt("intent_other", true)
                                }
                                else -> {
                                    putObjectExt("intent_other", false)
                                }
                            }
                        }
                        // sdkType 1 or 2 opens TTOpenAdvActivity; every other value opens
                        // OpenAdvActivity.
                        if (advs.sdkType == (1) || advs.sdkType == (2)) {
                            activity.startActivity(
                                Intent(activity, TTOpenAdvActivity::class.java).apply {
                                    putExtras(
                                        bundle
                                    )
                                }
                            )

                        } else {
                            activity.startActivity(
                                Intent(activity, OpenAdvActivity::class.java).apply {
                                    putExtras(
                                        bundle
                                    )
                                })
                        }
                        activity.overridePendingTransition(
                            R.anim.anima_alpha_share_in,
                            R.anim.anima_alpha_share_out
                        )
                    }

                }
                // The ad screen takes over from the splash. Once finishing, later go2Main calls
                // stop at their first check.
                if (activity is CoverActivity) {
                    activity.finish()
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * 跳转主页
     */
    private fun go2Main(mComicId: String? = null) {
        //防止结束时回调，出现崩溃
        if (context.isFinishing) return
        //防止服务器重复请求，出现完成多次跳转问题
        if (isGoTOLogin) return

        // Without a user, login is opened but the splash stays alive; `isGoTOLogin` stops the
        // pending callbacks from opening it again.
        if (App.INSTANCE.userInfo == null) {
            startActivity(Intent(context, LoginActionActivity::class.java))
            overridePendingTransition(R.anim.anima_alpha_share_in, R.anim.anima_alpha_share_out)
            isGoTOLogin = true
            return
        }
        // An empty id opens the reader only. A non-empty id also opens the reader with comic_id
        // and go extras.
        if (TextUtils.isEmpty(mComicId)) {
            startActivity(Intent(context, ReaderActivity::class.java).apply {
                if (!TextUtils.isEmpty(mComicId)) {
                    putExtra("comic_id", mComicId).putExtra("go", true)
                }
            })
            overridePendingTransition(R.anim.anima_alpha_share_in, R.anim.anima_alpha_share_out)
            finish()
        } else {
            ///有推送阅读，需要进阅读页，然后弹窗
            startActivity(Intent(context, ReaderActivity::class.java).apply {
                if (!TextUtils.isEmpty(mComicId)) {
                    putExtra("comic_id", mComicId).putExtra("go", true)
                }
            })
            overridePendingTransition(R.anim.anima_alpha_share_in, R.anim.anima_alpha_share_out)
            finish()
            // Runs 1000 ms after finish() and targets the current top activity, with the id
            // wrapped as a one-item list.
            RxTimerUtil.getInstance().timer(1000, RxTimerUtil.IRxNext {
                ReaderDialogActivity.startActivity(
                    App.INSTANCE.appCallBack.topActivity ?: context,
                    ArrayList<String>().apply { add(mComicId!!) },
                    0,
                    "",
                    ""
                )
            })
        }
    }

    /**
     * The JSON comes from the intent data URI or, if that is empty, from the JMessageExtra string
     * extra. With neither present the method returns null and the ad path runs.
     */
    private fun handleOpenClick(): PushBean? {
        KLog.d("用户点击打开了通知")
        // A push opened while the app was closed comes from JpushReceiver as the extra intent_bean.
        (intent.getSerializableExtra("intent_bean") as? PushBean)?.let { return it }
        //自定义打开消息的操作
        var data:String? = null
        var pushBean:PushBean? = null
        if(intent.data != null) {
            data = intent.data.toString()
        }
        if(TextUtils.isEmpty(data)) {
            if(intent.extras != null) {
                data = intent.extras.getString("JMessageExtra")
            }
        }
        if(TextUtils.isEmpty(data)) {
           return null
        }
        try {
            val json = JSONObject.parseObject(data)
            val msg_id = json.getString("msg_id")
            // rom_type selects the push channel name and is also passed on as the byte that JPush
            // expects.
            val which_pushsdk = json.getIntValue("rom_type")
            val topic = json.getString("n_title")
            json.getString("n_content")
            val extras = json.getString("n_extras")

            KLog.e("getPushSDKName:" + getPushSDKName(which_pushsdk))
            KLog.e("extras:" + extras)
            try {
                // n_extras carries the comic_id and url. If it fails to parse, pushBean stays null
                // but the open is still reported.
                pushBean = JSON.parseObject(extras, PushBean::class.java)
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            JPushInterface.reportNotificationOpened(this, msg_id, which_pushsdk.toByte())

            // Missing comic_id or url values are sent as empty strings.
            UMengHelper.getInstance().onEventPushClick(
                topic,
                pushBean?.comic_id ?: "",
                getPushSDKName(which_pushsdk),
                pushBean?.url ?: ""
            )
        } catch (e:JSONException) {
            // Malformed JSON is only logged. Any pushBean already parsed before the failure is
            // still returned.
            KLog.w("parse notification error")
        }

        return pushBean
    }

    /**
     * Maps the channel number to a name. Unlisted values such as 5 keep the default "jpush".
     */
    private fun getPushSDKName(whichPushSDK: Int):String {
        var name = "jpush"
        when(whichPushSDK) {
            0 -> name = "jpush"
            1 -> name = "xiaomi"
            2 -> name = "huawei"
            3 -> name = "meizu"
            4 -> name = "oppo"
            8 -> name = "fcm"
            else -> {}
        }
        return name
    }


}
