/*
 * Builds a general prompt with two buttons whose setters each return the same dialog, so calls
 * chain before show(). Every setter writes straight to a view of dialog_general. The constructor
 * inflates that layout first, so the views exist once the object is built. Text goes either in the
 * title-and-content area or, after setMsgMode, in tv_msg alone, and setOneButtonMode drops the
 * cancel side. Button taps only run the callbacks given to the two listener setters.
 */
package com.daltavex.allfree.view.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.daltavex.allfree.R
import kotlinx.android.synthetic.main.dialog_general.*

/**
 * 通用提示对话框
 */

class GeneralDialog(mContext: Context) : AppCompatDialog(mContext) {

    // Only the background is made transparent. Unlike the bottom-sheet dialogs, width, gravity and
    // animation stay at the window defaults.
    init {
        window?.setBackgroundDrawableResource(R.color.colorTransparent)
        setContentView(R.layout.dialog_general)
    }

    fun setDialogTitle(ris: Int): GeneralDialog {
        tv_title.setText(ris)
        return this
    }

    fun setDialogTitle(str: CharSequence): GeneralDialog {
        tv_title.text = str
        return this
    }
    // A String argument binds to this overload rather than the CharSequence one; both set the same
    // text.
    fun setDialogTitle(str: String): GeneralDialog {
        tv_title.text = str
        return this
    }

    fun setDialogContent(ris: Int): GeneralDialog {
        tv_content.setText(ris)
        return this
    }

    fun setDialogContent(str: CharSequence): GeneralDialog {
        tv_content.text = str
        return this
    }

    fun setDialogMsg(ris: Int): GeneralDialog {
        tv_msg.setText(ris)
        return this
    }

    fun setMsgSize(size: Float): GeneralDialog {
        tv_msg.textSize = size
        return this
    }

    fun setDialogMsg(str: CharSequence): GeneralDialog {
        tv_msg.text = str
        return this
    }

    /**
     * 消息模式显示
     */
    fun setMsgMode(): GeneralDialog {
        // Hides the ll_mode_title group and shows tv_msg; no setter here reverses this.
        ll_mode_title.visibility = View.GONE
        tv_msg.visibility = View.VISIBLE
        return this
    }

    fun setContentLeft(): GeneralDialog {
        tv_content.gravity = Gravity.START
        return this
    }

    /**
     * 只有一个按钮
     */
    fun setOneButtonMode(): GeneralDialog {
        tv_cancel.visibility = View.GONE
        view_bottom_line.visibility = View.GONE
        return this
    }

    // The callback gets the dialog, so it can call dismiss(). A tap does not close the dialog by
    // itself.
    fun setCancelBtnClickListener(callback: (GeneralDialog) -> Unit): GeneralDialog {
        tv_cancel.setOnClickListener {
            callback(this)
        }
        return this
    }

    // Like the cancel listener, the callback receives this dialog and must dismiss it itself if
    // the dialog should close.
    fun setSureBtnClickListener(callback: (GeneralDialog) -> Unit): GeneralDialog {
        tv_sure.setOnClickListener {
            callback(this)
        }
        return this
    }

    fun setCancelText(ris: Int): GeneralDialog {
        tv_cancel.setText(ris)
        return this
    }

    fun setCancelText(str: CharSequence): GeneralDialog {
        tv_cancel.text = str
        return this
    }


    // Passes the int to TextView.setTextColor, so it must be a packed color value, not a color
    // resource id.
    fun setCancelTextColor(ris: Int): GeneralDialog {
        tv_cancel.setTextColor(ris)
        return this
    }

    fun setSureText(ris: Int): GeneralDialog {
        tv_sure.setText(ris)
        return this
    }

    fun setSureText(str: CharSequence): GeneralDialog {
        tv_sure.text = str
        return this
    }

    fun setSureTextColor(ris: Int): GeneralDialog {
        tv_sure.setTextColor(ris)
        return this
    }


    // One flag drives both cancelling with the back key and cancelling on a touch outside the
    // dialog.
    fun setDialogCancelable(cancelable: Boolean): GeneralDialog {
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelable)
        return this
    }


}
