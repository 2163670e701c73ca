/*
 * Offers a bottom sheet for sharing an invitation to several platforms or copying its link. The
 * constructor inflates the layout, styles the window, fills one ShareContent from values in
 * Constants and wires each button. It then stores the hosting activity's ShareHelper. Every
 * platform button gives that single ShareContent to the helper, calls the matching helper method
 * and dismisses; the link button writes to the clipboard instead. Because the listeners read
 * shareView only when tapped, storing it after wiring them is enough.
 */
package com.daltavex.allfree.view.dialog

import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.canyinghao.candialog.BaseAppCompatDialog
import com.canyinghao.canshare.model.ShareContent
import com.daltavex.allfree.R
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.view.other.ShareHelper
import kotlinx.android.synthetic.main.dialog_share_comic.*

/**
 * 分享
 */

class InviteFriendDialog(val context: BaseActivity) : BaseAppCompatDialog(context) {
    // Taken from the activity at construction; while it is null, platform taps only dismiss the
    // dialog.
    private var shareView: ShareHelper? = null
    private val shareContent = ShareContent()

    init {
        // context here is the BaseActivity passed in, which also serves the later getString,
        // resources and system-service calls.
        setContentView(LayoutInflater.from(this.context).inflate(R.layout.dialog_share_comic, null))
        val mLayoutParams = window?.attributes
        //设置window背景默认透明
        window?.setGravity(Gravity.BOTTOM)
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.setBackgroundDrawableResource(R.color.colorTransparent)
        mLayoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        mLayoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mLayoutParams?.windowAnimations = R.style.DialogAnimation
        window?.attributes = mLayoutParams
        initView()
        shareInit()
        setShareView(this.context.shareView)
    }

    private fun initView() {
        tv_title.text = context.getString(R.string.share_app_invite)

        tv_cancel.setOnClickListener { dismiss() }
    }

    private fun setShareView(share: ShareHelper?) {
        shareView = share
    }

    private fun shareInit() {
        shareContent.title = Constants.invitefriend_share_title
        shareContent.content = Constants.invitefriend_share_content
        shareContent.mShareImageBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
        // Falls back to an empty string when user_share_url is null or empty, which also turns the
        // copy-link tap into a plain dismiss.
        shareContent.URL = if (!TextUtils.isEmpty(Constants.user_share_url)) Constants.user_share_url!! else ""
        shareContent.imageUrl = Constants.app_log_url ?: ""

        ll_share_qq.setOnClickListener {
            shareView?.shareContent = shareContent
            shareView?.qqShare()
            dismiss()
        }
        ll_share_qqkj.setOnClickListener {
            shareView?.shareContent = shareContent
            shareView?.qqZoneShare()
            dismiss()
        }
        ll_share_wx.setOnClickListener {
            shareView?.shareContent = shareContent
            shareView?.weiChatShare()
            dismiss()
        }
        ll_share_pyq.setOnClickListener {
            shareView?.shareContent = shareContent
            shareView?.weiChatTimeLineShare()
            dismiss()
        }
        ll_share_wb.setOnClickListener {
            shareView?.shareContent = shareContent
            shareView?.sinaShare()
            dismiss()
        }
        ll_share_lj.setOnClickListener {
            // With no URL, nothing is copied and no toast shows, but the dialog still closes.
            if (!TextUtils.isEmpty(shareContent.URL)) {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies a fixed text prefix followed by the invite URL.
                clipboard.text = "这里不光所有漫画免费看，竟然还能赚钱？戳链接查看详情>>" + shareContent.URL
                toast(R.string.share_copy_success)
            }
            dismiss()
        }

    }
}
