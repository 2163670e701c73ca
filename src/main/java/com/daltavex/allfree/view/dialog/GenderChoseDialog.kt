/*
 * Shows a bottom-anchored, full-width picker for three options coded 1, 2 and 3. It reports the
 * chosen code to a ResultCallBack only when tv_sure is tapped. The constructor styles the window,
 * inflates the layout, seeds mSex from the sex argument and wires the buttons. Each option tap
 * goes through setStatus, which recolors the three labels and overwrites mSex. Register the
 * callback with setOnItemClickListener before the user confirms, or the confirm tap only
 * dismisses.
 */
package com.daltavex.allfree.view.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.canyinghao.candialog.CanAppCompatDialog
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.getRColor
import kotlinx.android.synthetic.main.dialog_gender_chose.*

/**
 * 性别选择对话框  1 男性  2 女性  3 保密
 */
class GenderChoseDialog(mContext: Context, sex: Int) : CanAppCompatDialog(mContext, R.style.verificationDialog) {


    // Current selection; setStatus keeps it in step with the highlighted label, and tv_sure hands
    // it to the callback.
    private var mSex: Int = 0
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
        // Reassigning the attributes is what makes the window apply the changed gravity, size and
        // animation params.
        window?.attributes = mLayoutParams

        setContentView(R.layout.dialog_gender_chose)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        // Stored before setStatus so that a value outside 1..3 is still what tv_sure reports. For
        // example, with sex = 0, setStatus ignores it, nothing is highlighted, and confirming
        // without a tap sends 0.
        mSex = sex
        // The initial value is only highlighted; tv_sure reports the choice.
        setStatus(sex)
        tv_boy.setOnClickListener {
            setStatus(1)
        }
        tv_girl.setOnClickListener {
            setStatus(2)
        }
        tv_secrecy.setOnClickListener {
            setStatus(3)
        }
        tv_cancel.setOnClickListener {
            dismiss()
        }
        tv_sure.setOnClickListener {
            callBack?.result(mSex)
            dismiss()
        }

    }

    // Returns the dialog so the call can chain into show(); a later call replaces the earlier
    // callback.
    fun setOnItemClickListener(callBack: ResultCallBack): GenderChoseDialog {
        this.callBack = callBack
        return this
    }

    // Gives the picked label color_FFD73B and the other two colorWhite. Any code other than 1, 2
    // or 3 changes neither the colors nor mSex.
    private fun setStatus(sex: Int) {
        when (sex) {
            1 -> {
                tv_boy.setTextColor(context.resources.getRColor(R.color.color_FFD73B))
                tv_girl.setTextColor(context.resources.getRColor(R.color.colorWhite))
                tv_secrecy.setTextColor(context.resources.getRColor(R.color.colorWhite))
                mSex = 1
            }
            2 -> {
                tv_boy.setTextColor(context.resources.getRColor(R.color.colorWhite))
                tv_girl.setTextColor(context.resources.getRColor(R.color.color_FFD73B))
                tv_secrecy.setTextColor(context.resources.getRColor(R.color.colorWhite))
                mSex = 2
            }
            3 -> {
                tv_boy.setTextColor(context.resources.getRColor(R.color.colorWhite))
                tv_girl.setTextColor(context.resources.getRColor(R.color.colorWhite))
                tv_secrecy.setTextColor(context.resources.getRColor(R.color.color_FFD73B))
                mSex = 3
            }
        }
    }


    interface ResultCallBack {
        fun result(sex: Int)
    }
}
