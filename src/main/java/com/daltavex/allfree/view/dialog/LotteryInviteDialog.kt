/*
 * Shows a centered, full-width invite dialog with a transparent window background, built from
 * dialog_lottery_invite. The constructor inflates the layout, sizes the window and then wires the
 * single button in initView. A click opens Constants.user_share_url in WebActivity when it is
 * non-empty, logs a popup click and dismisses. Each show() also logs a popup view event.
 */
package com.daltavex.allfree.view.dialog

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import com.canyinghao.candialog.BaseAppCompatDialog
import com.daltavex.allfree.R
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.model.GoLotteryBean
import com.daltavex.allfree.ui.webview.WebActivity
import com.daltavex.allfree.utils.UMengHelper

class LotteryInviteDialog(context: Context, private val award: GoLotteryBean) : BaseAppCompatDialog(context) {

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_lottery_invite, null))
        // window can be null, so sizing is skipped in that case. Zero decor padding and a
        // transparent background let the layout's own shape fill the width.
        window?.apply {
            setGravity(Gravity.CENTER)
            decorView.setPadding(0, 0, 0, 0)
            setBackgroundDrawableResource(R.color.colorTransparent)
            // Reassigning attributes goes through Window.setAttributes, so the new width and
            // height are applied to the window.
            attributes = attributes!!.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
        // Runs after setContentView because findViewById needs the inflated layout.
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_go).setOnClickListener {
            // An empty or null URL only skips navigation; the click is still logged and the dialog
            // still dismissed.
            if (!TextUtils.isEmpty(Constants.user_share_url)) {
                WebActivity.startActivity(context, Constants.user_share_url)
            }
            UMengHelper.getInstance().onEventPopupClick(context, "邀请好友领现金", "com.daltavex.allfree.view.dialog.LotteryInviteDialog", "马上邀请", "", "", "邀请好友领现金")
            dismiss()
        }
    }

    override fun show() {
        super.show()
        // The view event is logged after super.show() returns.
        UMengHelper.getInstance().onPopupViewEvent(context, "com.daltavex.allfree.view.dialog.LotteryInviteDialog", "邀请好友领现金", "邀请好友领现金", "", "")
    }
}
