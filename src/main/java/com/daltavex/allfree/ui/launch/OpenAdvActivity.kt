/*
 * Shows a full-screen advertisement image with a "skip" label that counts down once per second,
 * then closes this screen. The ad bean and the from-cover flag come from the intent. The checkTime
 * runnable is posted on the image view and re-posts itself every 1000 ms, lowering showTime and
 * refreshing the label until it reaches zero and calls gotoMainActivity. Tapping skip or the image
 * sets isGoToMain, so any tick already queued returns without acting. ReaderActivity is opened on
 * an image tap, or at the end only when isFromCover is set.
 */
package com.daltavex.allfree.ui.launch

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.OpenAdvBean
import com.daltavex.allfree.ui.reader.ReaderActivity
import com.daltavex.allfree.ui.webview.WebActivity
import com.daltavex.allfree.utils.AdvUpHelper
import com.socks.library.KLog
import kotlinx.android.synthetic.main.activity_open_adv.*
import java.io.File

class OpenAdvActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_open_adv

    private var advBean: OpenAdvBean?= null
    private var isFromCover = false
    private var isClick = false
    private var showTime = 5

    override fun initView(savedInstanceState: Bundle?) {

        if (intent.hasExtra("intent_bean")){
            advBean = intent.getSerializableExtra("intent_bean") as OpenAdvBean
        }
        if (intent.hasExtra("intent_other")){
            isFromCover = intent.getBooleanExtra("intent_other", false)
        }

        if (advBean != null) {
            // A missing timeout becomes 0, so no countdown is posted and the screen stays until
            // the user taps.
            showTime = advBean?.timeout?:0
            showImage()

            if(advBean?.isOwnPlatform == true){
                // Only own-platform ads have their display recorded, keyed by the ad id.
                AdvUpHelper.getInstance().saveAdvertiseTimePos(advBean?.id)
            }
        }

        setSkipText()
        // Example: timeout 3 shows "3  skip", then 2 and 1 on later ticks; the tick that makes it
        // 0 leaves the screen, about 3 s in.
        if (showTime > 0){
            sdv_open.postDelayed(checkTime, 1000)
        }

        tv_skip.setOnClickListener {
            // Set before navigating so a tick already queued on sdv_open does nothing and does not
            // call gotoMainActivity a second time.
            isGoToMain = true
            //判断动画点击的防重复间隔 true需要过滤掉点击动作
            Utils.noMultiClick(it)
            // Marks a user skip, so gotoMainActivity uses the push-left transition instead of the
            // fade.
            isClick = true
            gotoMainActivity()
        }
        sdv_open.setOnClickListener {
            if (advBean != null){
                isGoToMain = true

                // An image tap always opens the reader, whether or not the screen came from the
                // cover.
                val intent = Intent(getContext(), ReaderActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.anima_alpha_share_in, R.anim.anima_alpha_share_out)

                if (!TextUtils.isEmpty(advBean?.sourceurl)){//广告详情页
                    // The web page starts 200 ms after the reader so it opens on top of it. This
                    // screen then finishes too: left behind, it was a stopped ad with no way back.
                    App.handler.postDelayed(object : Runnable {
                        override fun run() {
                            WebActivity.startActivity(getContext(), advBean?.sourceurl)
                            finish()
                        }
                    }, 200)
                }else{
                    finish()
                }
            }
        }
    }

    private fun showImage(){
        // Any failure while loading the image is only printed; the countdown and the click
        // handlers still work.
        try {
            if (advBean != null){
                var path = advBean?.localpath?:""
                if (!TextUtils.isEmpty(path)){
                    File("dfdf")

                    File(path).exists().let {
                        path = if(it) "file://$path" else ""
                    }
                }
                if (TextUtils.isEmpty(path)){
                    path = advBean?.image_url?:""
                }
                KLog.e(path)

                val screenWidth = resources.displayMetrics.widthPixels // 屏幕宽度（像素）
                // The image is requested as a square, with both sides equal to the screen width in
                // pixels.
                sdv_open.setHttpUrl(path, screenWidth, screenWidth)
            }
        }catch (e: Throwable){
            e.printStackTrace()
        }
    }

    // 设置倒计时文字
    private fun setSkipText() {
        // The label is not touched once the activity is finishing.
        if (getContext().isFinishing) {
            return
        }
        if (tv_skip == null) return
        // At zero or below, the label drops the number and shows only the skip text.
        if (showTime <= 0) { //说明时间已到
            tv_skip.setText(R.string.open_skip)
        } else {
            tv_skip.text = "$showTime  "+getString(R.string.open_skip)
        }
    }

    internal var isGoToMain = false
    private val checkTime = object : Runnable {
        override fun run() {
            if (isGoToMain) { //拦截错误
                return
            }
            if (getContext() == null || getContext().isFinishing) {
                return
            }
            showTime--            //时间间隔为1秒
            setSkipText()
            // Leaves when the count drops below 1. Otherwise it schedules the next tick in one
            // second.
            if (showTime < 1) {
                // A timeout exit counts as no click, so the fade transition is used.
                isClick = false
                gotoMainActivity()
            } else {
                sdv_open.postDelayed(this, 1000)
            }
        }
    }

    //进入主界面
    private fun gotoMainActivity() {
        if (getContext() == null || getContext().isFinishing) {
            return
        }
        // The reader is started only for the from-cover flow. In every case this screen finishes.
        if (isFromCover){
            startActivity(Intent(this@OpenAdvActivity, ReaderActivity::class.java))
            overridePendingTransition(R.anim.activity_switch_push_left_in, R.anim.activity_switch_push_left_out)
        }

        if (isClick){
            overridePendingTransition(R.anim.activity_switch_push_left_in, R.anim.activity_switch_push_left_out)
        }else{
            overridePendingTransition(R.anim.anima_alpha_share_in, R.anim.anima_alpha_share_out)
        }
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes Back, and Home wherever it is delivered, so the ad cannot be
        // dismissed with keys.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
