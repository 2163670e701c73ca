/*
 * Shows a full-screen splash ad from one of two ad SDKs, then closes, optionally opening the
 * reader first. initView picks an OpenAdvBean, either the first standby entry from AdvUpHelper or
 * the one passed in the intent, and hands it to setOpenAdv. setOpenAdv resolves the SDK type and
 * placement id and dispatches to setGdtOpenAdv or setTTOpenadv. Load failures come back into
 * setOpenAdv with a higher retry count, and repeated failures end the screen. The shared flags
 * isHasResult, canJump and mForceGoMain decide whether the 5-second timer, a dismissal or a resume
 * calls gotoMainActivity, which is the single exit path.
 */
package com.daltavex.allfree.adsdk.toutiao

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.alibaba.fastjson.JSON
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.canyinghao.candialog.manager.DialogManager
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.model.OpenAdvBean
import com.daltavex.allfree.ui.reader.ReaderActivity
import com.daltavex.allfree.utils.AdvUpHelper
import com.daltavex.allfree.utils.RxTimerUtil
import com.daltavex.allfree.utils.UMengHelper
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.socks.library.KLog
import kotlinx.android.synthetic.main.activity_adv_sdk.*

class TTOpenAdvActivity: BaseActivity() {
    // Used as the log tag when a TT load error is reported.
    val TAG = "SplashActivity"

    // Pause/resume handshake flag: onPause clears it, onResume sets it, and next() only leaves
    // when it is already set, so a dismissal that arrives while the activity is in the background
    // waits until the user returns.
    private var canJump: Boolean = false

    override val layoutId = R.layout.activity_adv_sdk

    fun getCanJump(): Boolean {
        return canJump
    }

    fun setCanJump(canJump: Boolean) {
        this.canJump = canJump
    }

    // Copied into the bean's umengComicId before each click or view event is reported.
    var comicId:String? = null

    // When true, which is the default if the intent_other extra is absent, gotoMainActivity opens
    // ReaderActivity before finishing unless one already exists.
    private var isFromCover = true

    override fun initView(savedInstanceState: Bundle?) {
        if (intent.hasExtra("comicId")){
            comicId = intent.getStringExtra("comicId")
        }
        // bean stays null when no intent_bean extra is sent, and then the safe calls below drop
        // the placement id and sdktype extras.
        var bean: OpenAdvBean? = null
        if (intent.hasExtra("intent_bean")){
            val openAdvBean = intent.getSerializableExtra("intent_bean")
            bean = openAdvBean as OpenAdvBean
        }

        if (intent.hasExtra("advertiseSdkPlaceId")){
            val advertiseSdkPlaceId = intent.getStringExtra("advertiseSdkPlaceId")
            bean?.advertiseSdkPlaceId = advertiseSdkPlaceId
        }

        if (intent.hasExtra("sdktype")){
            val sdktype = intent.getIntExtra("sdktype",0)
            bean?.sdkType = sdktype
        }
        if (intent.hasExtra("intent_other")) {
            isFromCover = intent.getBooleanExtra("intent_other", true)
        }
        try {
            fl_splash_container.visibility = View.VISIBLE

            // A non-empty standby list takes priority over the intent bean. If both are missing,
            // bean!! throws, and the catch below sees isHasResult still false and leaves.
            val openAvdList = AdvUpHelper.getInstance().getStandByDataBeans(5)
            if (openAvdList==null || openAvdList.isEmpty()) {
                setOpenAdv(bean!!,0)
            }else{
                setOpenAdv(openAvdList[0],0)
            }


            // Safety net: after 5000 ms the screen closes unless some callback has set
            // isHasResult, for example when the TT ad has loaded or the SplashAD ad was exposed.
            RxTimerUtil.getInstance().timer(5000,object : RxTimerUtil.IRxNext{
                override fun doNext(number: Long) {
                    if (context.isFinishing) {
                        return
                    }
                    if (isHasResult){
                        return
                    }
                    gotoMainActivity()
                }

            })
        }catch (th:Throwable) {
            th.printStackTrace()
            if (!isHasResult){
                gotoMainActivity()
            }
        }

        // The position is saved only for own-platform beans, and only after the ad request has
        // been started.
        if (bean != null && bean.isOwnPlatform) {
            AdvUpHelper.getInstance().saveAdvertiseTimePos(bean.id)
        }
    }
    // Set to true once an SDK reports a loaded or shown ad. Failure callbacks reset it to false
    // before retrying, so the timer can still close the screen.
    var isHasResult = false
    // Resolves which SDK and placement to use for attempt retryNum and starts the request.
    // typeBean is changed in place, so a retry reuses whatever sdkType and placement id the
    // previous attempt wrote. Calls with retryNum 0, 1 and 2 make a request, and the call with
    // retryNum 3 leaves instead.
    fun setOpenAdv(typeBean: OpenAdvBean,retryNum: Int){
        if (retryNum>=3){
            gotoMainActivity()
            return
        }
        try {
            fl_splash_container.removeAllViews()
            // With no group, or with an order type other than 2 or 3, every attempt keeps the
            // bean's own sdkType and placement id.
            if (typeBean.sdkGroup==null || typeBean.sdkGroup.isEmpty()||(typeBean.sdkgroup_order_type!=2&&typeBean.sdkgroup_order_type!=3)){
                //单个广告
            }else if (typeBean.sdkgroup_order_type==2){
                val retryAdv = AdvUpHelper.getInstance().getRandomAdv(typeBean)
                if (retryAdv!=null) {
                    typeBean.sdkType = retryAdv.sdk_type
                    typeBean.advertiseSdkPlaceId = retryAdv.advertise_id
                }
            }else if (typeBean.sdkgroup_order_type==3){
                // Order type 3 asks AdvUpHelper for the group entry for this retryNum, so each
                // retry can move to another SDK. Type 2 above picks an entry through getRandomAdv
                // instead.
                val retryAdv = AdvUpHelper.getInstance().getRetryAdv(typeBean,retryNum)
                if (retryAdv!=null) {
                    KLog.e(JSON.toJSONString(retryAdv))
                    typeBean.sdkType = retryAdv.sdk_type
                    typeBean.advertiseSdkPlaceId = retryAdv.advertise_id
                }
            }
            KLog.e(typeBean.sdkType.toString() + "  " + typeBean.advertiseSdkPlaceId)
            // sdkType 1 goes to the SplashAD SDK and 2 to the TT SDK. Any other value starts no
            // request, so only the 5-second timer ends the screen.
            if (typeBean.sdkType==1) {
                setGdtOpenAdv(typeBean,retryNum)
            } else if (typeBean.sdkType==2) {
                setTTOpenadv(typeBean,retryNum)
            }
        }catch (th:Throwable){
            th.printStackTrace()
            gotoMainActivity()
        }
    }

    // Loads a TT splash ad with a 3000 ms load timeout. Errors and timeouts call setOpenAdv with
    // retryNum+1, and success places the SDK's view in fl_splash_container.
    private fun setTTOpenadv(advBean: OpenAdvBean,retryNum:Int) {
        // 创建开屏广告请求参数 AdSlot,具体参数含义参考文档
        val adSlot: AdSlot = AdSlot.Builder()
                .setCodeId(advBean.advertiseSdkPlaceId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1500)
                .build()
        TTAdManagerHolder.getInstance().createAdNative(this).loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String) {
                isHasResult = false
                UMengHelper.getInstance().onEventSDKAd("sdk_ad_request_fail",advBean, 5)
                KLog.e(TAG, message)
                setOpenAdv(advBean,retryNum+1)
            }

            override fun onTimeout() {
                UMengHelper.getInstance().onEventSDKAd("sdk_ad_request_fail",advBean, 5)
                isHasResult = false
                setOpenAdv(advBean,retryNum+1)
            }

            override fun onSplashAdLoad(ad: TTSplashAd) {
                UMengHelper.getInstance().onEventSDKAd("sdk_ad_request_success",advBean, 5)
                KLog.e("开屏广告请求成功")
                isHasResult = true
                //show
                if(fl_splash_container==null){
                    // If the container lookup returns null, the screen leaves instead of showing
                    // the loaded ad.
                    gotoMainActivity()
                    return
                }
                val splashView = ad.splashView
                //清空之前的view,并添加新的view
                fl_splash_container.removeAllViews()
                //把SDK返回的splashView添加到容器中
                fl_splash_container.addView(splashView)
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdClicked(view: View, type: Int) {
                        UMengHelper.getInstance().onEventSDKAd("sdk_ad_click",advBean, 5)
                        KLog.e("开屏广告点击")
                        // A click usually takes the user out of the activity, and mForceGoMain
                        // makes onResume close the splash when they come back.
                        mForceGoMain = true
                        UMengHelper.getInstance()
                                .onEventOpenAdvClick(advBean.position, 2,advBean.sourceurl,advBean.image_url)
                        advBean.umengComicId = comicId
                        UMengHelper.getInstance()
                                .onEventAdvClick(context,advBean,fl_splash_container)
                    }

                    override fun onAdShow(view: View, type: Int) {
                        KLog.e("开屏广告展示")
                        UMengHelper.getInstance().onEventSDKAd("sdk_ad_view",advBean, 5)
                        UMengHelper.getInstance()
                                .onEventOpenAdvPv(advBean.position, 2,advBean.sourceurl,advBean.image_url)
                        advBean.umengComicId = comicId
                        UMengHelper.getInstance()
                                .onEventAdvView(context,advBean)
                    }

                    // Both skip and countdown end call gotoMainActivity directly, without the
                    // canJump handshake used for the SplashAD SDK.
                    override fun onAdSkip() {
                        KLog.e("开屏广告跳过")
                        gotoMainActivity()
                    }

                    override fun onAdTimeOver() {
                        KLog.e("开屏广告倒计时结束")
                        gotoMainActivity()
                    }
                })
            }
        }, 3000)
    }

    // Fetches and shows a SplashAD ad directly in fl_splash_container. onNoAD, and any exception
    // thrown while building or fetching the ad, hand back to setOpenAdv with retryNum+1. A
    // dismissal goes through next(), so it respects the pause/resume handshake.
    fun setGdtOpenAdv(openAdvBean: OpenAdvBean,retryNum:Int){
        try {
            fl_splash_container.visibility = View.VISIBLE
            SplashAD(context, openAdvBean.advertiseSdkPlaceId, object : SplashADListener {
                override fun onADDismissed() {
                    isHasResult = true
                    next()
                }

                override fun onNoAD(adError: AdError) {
                    isHasResult = false
                    UMengHelper.getInstance().onEventSDKAd("sdk_ad_request_fail",openAdvBean, 5)
                    setOpenAdv(openAdvBean,retryNum+1)
                }

                override fun onADPresent() {
                    isHasResult = true
                    KLog.e("onADPresent")
                }

                override fun onADClicked() {
                    isHasResult = true
                    KLog.e("onADClicked")
                    UMengHelper.getInstance().onEventSDKAd("sdk_ad_click",openAdvBean, 5)
                    if (openAdvBean!=null) {
                        UMengHelper.getInstance()
                                .onEventOpenAdvClick(openAdvBean.position, 1,openAdvBean.sourceurl,openAdvBean.image_url)
                        openAdvBean.umengComicId = comicId
                        UMengHelper.getInstance()
                                .onEventAdvClick(context,openAdvBean,fl_splash_container)

                    }
                }

                override fun onADTick(l: Long) {
                    KLog.e("onADTick")
                }

                // For this SDK, request success is reported at exposure rather than at load,
                // together with the view event.
                override fun onADExposure() {
                    isHasResult = true
                    KLog.e("onADExposure")
                    UMengHelper.getInstance().onEventSDKAd("sdk_ad_request_success",openAdvBean, 5)
                    UMengHelper.getInstance().onEventSDKAd("sdk_ad_view",openAdvBean, 5)
                    if (openAdvBean!=null) {
                        UMengHelper.getInstance()
                                .onEventOpenAdvPv(openAdvBean.position, 1,openAdvBean.sourceurl,openAdvBean.image_url)
                        openAdvBean.umengComicId = comicId
                        UMengHelper.getInstance()
                                .onEventAdvView(context,openAdvBean)
                    }
                }

                // Marks a result as soon as the ad loads, so the 5-second timer does not close the
                // screen while the ad is displayed.
                override fun onADLoaded(l: Long) {
                    isHasResult = true
                }
            }, 3000).fetchAndShowIn(fl_splash_container)
        }catch (th:Throwable){
            th.printStackTrace()
            setOpenAdv(openAdvBean,retryNum+1)
        }
    }

    // Set after a TT ad click and checked in onResume.
    var mForceGoMain: Boolean = false

    override fun onDestroy() {
        super.onDestroy()
        DialogManager.activityDestroy()
    }

    // Trace: the first onResume sees canJump false and only sets it to true. After a pause
    // (canJump false), a dismissal calls next(), which sets canJump to true, and the following
    // onResume sees true and calls next(), which leaves. A dismissal that arrives while the
    // activity is resumed leaves at once.
    override fun onResume() {
        if (mForceGoMain) {
            gotoMainActivity()
        }
        if (canJump) {
            next()
        }
        canJump = true
        super.onResume()
    }

    // Returning true consumes Back and Home key events, so they skip the default handling while
    // the ad is shown.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        //开屏页面禁止使用返回键
        return if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        canJump = false
    }

    // Leaves only when canJump is already true. Otherwise it sets canJump so that the next
    // onResume leaves.
    private fun next(){
        if (canJump) {
            gotoMainActivity()
        } else {
            canJump = true
        }
    }

    // The isFinishing check makes later calls from the timer, the SDK callbacks or onResume return
    // without starting ReaderActivity again or finishing twice.
    fun gotoMainActivity() {
        if (context.isFinishing) {
            return
        }
        if (isFromCover){
            if (!App.INSTANCE.appCallBack.isHasReaderActivity) {
                startActivity(Intent(this, ReaderActivity::class.java))
                overridePendingTransition(R.anim.activity_switch_push_left_in, R.anim.activity_switch_push_left_out)
            }
        }
        finish()
        overridePendingTransition(R.anim.anima_alpha_share_in, R.anim.anima_alpha_share_out)
    }
}
