/*
 * Shows a centered, full-width score-reward dialog with a transparent background, built from
 * dialog_lottery_score. Its button opens AccountScore2CashActivity, logs a popup click and then
 * dismisses. Each show() logs a popup view event after the dialog is displayed.
 */
package com.daltavex.allfree.view.dialog

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import com.canyinghao.candialog.BaseAppCompatDialog
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.GoLotteryBean
import com.daltavex.allfree.ui.account.AccountScore2CashActivity
import com.daltavex.allfree.utils.UMengHelper

class LotteryScoreDialog(context: Context, private val award: GoLotteryBean) : BaseAppCompatDialog(context) {

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_lottery_score, null))
        window?.apply {
            setGravity(Gravity.CENTER)
            decorView.setPadding(0, 0, 0, 0)
            setBackgroundDrawableResource(R.color.colorTransparent)
            // Assigning attributes back applies the MATCH_PARENT width and WRAP_CONTENT height to
            // the window.
            attributes = attributes!!.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
        // Must follow setContentView, because the button lookup needs the inflated layout.
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_go).setOnClickListener { v ->
            Utils.noMultiClick(v)
            // The activity is started before dismiss(), using the dialog's context.
            context.startActivity(Intent(context, AccountScore2CashActivity::class.java))
            UMengHelper.getInstance().onEventPopupClick(context, "积分奖励", "com.daltavex.allfree.view.dialog.LotteryScoreDialog", "去提现", "", "", "积分奖励")
            dismiss()
        }
    }

    override fun show() {
        super.show()
        UMengHelper.getInstance().onPopupViewEvent(context, "com.daltavex.allfree.view.dialog.LotteryScoreDialog", "积分奖励", "积分奖励", "", "")
    }

}
