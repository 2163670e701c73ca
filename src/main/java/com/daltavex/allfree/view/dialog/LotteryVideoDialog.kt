/*
 * Offers points for watching a video in a centered, full-width dialog. The reward text shows
 * award.point. The dialog does not play anything itself: its button calls the caller's success
 * lambda, logs a popup click and dismisses. show() logs a popup view event.
 */
package com.daltavex.allfree.view.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import com.canyinghao.candialog.BaseAppCompatDialog
import com.daltavex.allfree.R
import com.daltavex.allfree.model.GoLotteryBean
import com.daltavex.allfree.utils.UMengHelper

/**
 * success is public and is called synchronously on every button click.
 */
class LotteryVideoDialog(context: Context, private val award: GoLotteryBean, val success: () -> Unit) : BaseAppCompatDialog(context) {

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_lottery_video, null))
        window?.apply {
            setGravity(Gravity.CENTER)
            decorView.setPadding(0, 0, 0, 0)
            setBackgroundDrawableResource(R.color.colorTransparent)
            // Assigning attributes back applies the MATCH_PARENT width and WRAP_CONTENT height.
            attributes = attributes!!.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
        initView()
    }

    private fun initView() {
        val tvGet: TextView = findViewById(R.id.tv_get)
        tvGet.text = context.getString(R.string.lottery_video_get_score, award.point)
        findViewById<TextView>(R.id.tv_go).setOnClickListener {
            // success runs before logging and dismiss(), so whatever it starts begins while the
            // dialog is still showing.
            success.invoke()
            UMengHelper.getInstance().onEventPopupClick(context, "看视频领积分", "com.daltavex.allfree.view.dialog.LotteryVideoDialog", "看视频领积分", "", "", "看视频领积分")
            dismiss()
        }
    }

    override fun show() {
        super.show()
        UMengHelper.getInstance().onPopupViewEvent(context, "com.daltavex.allfree.view.dialog.LotteryVideoDialog", "看视频领积分", "看视频领积分", "", "")
    }

}
