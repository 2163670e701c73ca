/*
 * Shows a centered, full-width notice of a lottery share reward. The amount, value, is formatted
 * into lottery_share_score_value, and tv_go only dismisses the notice.
 */
package com.daltavex.allfree.view.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.canyinghao.candialog.BaseAppCompatDialog
import com.daltavex.allfree.R
import kotlinx.android.synthetic.main.dialog_lottery_award.*

/**
 * 抽奖分享奖励
 */

class LotteryAwardDialog(context: Context, val value: Int) : BaseAppCompatDialog(context) {

    init {
        // Inflated with a null parent, so the root view's layout_ params are dropped and the
        // window params below set the size.
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_lottery_award, null))
        val mLayoutParams = window?.attributes
        //设置window背景默认透明
        window?.setGravity(Gravity.CENTER)
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.setBackgroundDrawableResource(R.color.colorTransparent)
        mLayoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        mLayoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Unlike the bottom sheets, no window animation is assigned here.
        window?.attributes = mLayoutParams
        initView()
    }

    private fun initView() {
        tv_get.text = context.getString(R.string.lottery_share_score_value, value)
        tv_go.setOnClickListener { dismiss() }
    }

}
