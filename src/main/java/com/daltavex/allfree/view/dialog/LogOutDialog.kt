/*
 * Asks the user to confirm logging out in a bottom-anchored, full-width sheet that the back key or
 * an outside tap can dismiss. Only tv_log_out invokes the ResultCallBack, and only if one was set
 * through setOnItemClickListener before the tap. Both buttons then dismiss.
 */
package com.daltavex.allfree.view.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.canyinghao.candialog.CanAppCompatDialog
import com.daltavex.allfree.R
import kotlinx.android.synthetic.main.dialog_log_out.*

/**
 * 退出登录
 */
class LogOutDialog(mContext: Context) : CanAppCompatDialog(mContext, R.style.verificationDialog) {

    private var callBack: ResultCallBack? = null

    init {
        // 设置window属性
        val mLayoutParams = window?.attributes
        //设置window背景默认透明
        window?.setGravity(Gravity.BOTTOM)
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.setBackgroundDrawableResource(R.color.colorTransparent)
        mLayoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        mLayoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mLayoutParams?.windowAnimations = R.style.DialogAnimation
        window?.attributes = mLayoutParams

        setContentView(R.layout.dialog_log_out)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        tv_log_out.setOnClickListener {
            callBack?.result()
            dismiss()
        }
        tv_cancel.setOnClickListener {
            dismiss()
        }

    }

    // Returns the dialog so the call can chain into show(); a later call replaces the earlier
    // callback.
    fun setOnItemClickListener(callBack: ResultCallBack): LogOutDialog {
        this.callBack = callBack
        return this
    }
    // Carries no arguments; the tap itself is the confirmation.
    interface ResultCallBack {
        fun result()
    }
}
