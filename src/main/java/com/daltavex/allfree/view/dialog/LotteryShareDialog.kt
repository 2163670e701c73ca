/*
 * Offers points for sharing the app to a chat, in a centered, full-width dialog. initView fills
 * one ShareContent with the app title, content, launcher-icon bitmap, a fixed page URL and an
 * image URL. It also shows award.point in the reward text. A click passes that content to the
 * optional ShareHelper and starts its weiChatShare, logs the click and dismisses. show() logs a
 * view event.
 */
package com.daltavex.allfree.view.dialog

import android.content.Context
import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import com.canyinghao.candialog.BaseAppCompatDialog
import com.canyinghao.canshare.model.ShareContent
import com.daltavex.allfree.R
import com.daltavex.allfree.model.GoLotteryBean
import com.daltavex.allfree.utils.UMengHelper
import com.daltavex.allfree.view.other.ShareHelper

class LotteryShareDialog(context: Context, private val award: GoLotteryBean, private val shareView: ShareHelper?) : BaseAppCompatDialog(context) {

    /**
     * Built once per dialog and reused by every click, so all shares send the same content.
     */
    private val shareContent: ShareContent = ShareContent()

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_lottery_share, null))
        window?.apply {
            setGravity(Gravity.CENTER)
            decorView.setPadding(0, 0, 0, 0)
            setBackgroundDrawableResource(R.color.colorTransparent)
            // Assigning the modified attributes back applies the full-width, wrap-content size.
            attributes = attributes!!.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
        initView()
    }

    private fun initView() {
        shareContent.apply {
            title = context.getString(R.string.share_app_title)
            content = context.getString(R.string.share_app_content)
            // The launcher icon is decoded into a new bitmap each time a dialog is constructed.
            mShareImageBitmap = (BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
            URL = "https://www.comic-app.example/"
            imageUrl = "http://image.comic-cdn.example/advertise/A15929806673895988.png"
        }
        val tvGet: TextView = findViewById(R.id.tv_get)
        // award.point fills the format argument of lottery_share_get_score.
        tvGet.text = context.getString(R.string.lottery_share_get_score, award.point)
        findViewById<TextView>(R.id.tv_go).setOnClickListener {
            shareToWx()
            UMengHelper.getInstance().onEventPopupClick(context, "分享群聊领积分", "com.daltavex.allfree.view.dialog.LotteryShareDialog", "分享到群聊立领红包", "", "", "分享群聊领积分")
            dismiss()
        }
    }

    override fun show() {
        super.show()
        UMengHelper.getInstance().onPopupViewEvent(context, "com.daltavex.allfree.view.dialog.LotteryShareDialog", "分享群聊领积分", "分享群聊领积分", "", "")
    }

    private fun shareToWx() {
        // When shareView is null, both calls are skipped and the click only logs and dismisses.
        // Otherwise the content is set before weiChatShare is called.
        shareView?.setShareContent(shareContent)
        shareView?.weiChatShare()
    }
}
