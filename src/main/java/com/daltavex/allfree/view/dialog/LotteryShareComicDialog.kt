/*
 * Offers to share a comic for points in a centered, full-width dialog. The button hands off to a
 * ComicShareDialog for award.comic_id and award.comic_name, and this dialog closes immediately.
 * Success is reported only through the ComicShareDialog callback, which forwards to the caller's
 * success lambda. A BaseActivity is required because it is passed straight to ComicShareDialog.
 */
package com.daltavex.allfree.view.dialog

import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import com.canyinghao.candialog.BaseAppCompatDialog
import com.daltavex.allfree.R
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.model.GoLotteryBean
import com.daltavex.allfree.utils.UMengHelper

class LotteryShareComicDialog(
        private val activity: BaseActivity,
        private val award: GoLotteryBean,
        private val success: () -> Unit)
    : BaseAppCompatDialog(activity) {

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_lottery_share_comic, null))
        window?.apply {
            setGravity(Gravity.CENTER)
            decorView.setPadding(0, 0, 0, 0)
            setBackgroundDrawableResource(R.color.colorTransparent)
            // Reassigning attributes applies the new size through Window.setAttributes.
            attributes = attributes!!.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
        initView()
    }

    private fun initView() {
        val tvGet: TextView = findViewById(R.id.tv_get)
        // award.point fills the format argument of lottery_share_comic_get_score.
        tvGet.text = context.getString(R.string.lottery_share_comic_get_score, award.point)
        findViewById<TextView>(R.id.tv_go).setOnClickListener {
            // The passed lambda wraps success, so the caller runs only when the share dialog
            // reports success, possibly after this dialog has been dismissed.
            ComicShareDialog(activity, award.comic_id, award.comic_name, null, true).setLotteryShareSuccess { success.invoke() }.show()
            UMengHelper.getInstance().onEventPopupClick(context, "分享漫画领现金", "com.daltavex.allfree.view.dialog.LotteryShareComicDialog", "去分享", "", "", "分享漫画领现金")
            dismiss()
        }


    }

    override fun show() {
        super.show()
        UMengHelper.getInstance().onPopupViewEvent(context, "com.daltavex.allfree.view.dialog.LotteryShareComicDialog", "分享漫画领现金", "分享漫画领现金", "", "")
    }
}
