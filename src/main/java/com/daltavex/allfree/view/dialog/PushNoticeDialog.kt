/*
 * Shows a push notice dialog whose cancel and sure buttons get their actions from the caller
 * through chainable setters.
 */
package com.daltavex.allfree.view.dialog

import android.content.Context
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.daltavex.allfree.R

class PushNoticeDialog : AppCompatDialog {

    constructor(context: Context) : super(context) {

        val dialogWindow = window
        if (null != dialogWindow) {
            dialogWindow.setBackgroundDrawableResource(R.color.colorTransparent)
        }

        // The layout is set in the constructor, so the setters can find the buttons as soon as the
        // dialog exists.
        setContentView(R.layout.dialog_push_notice)
    }


    fun setCancelBtnClickListener(callback: (PushNoticeDialog) -> Unit):PushNoticeDialog{

        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            // Neither button dismisses on its own; the callback receives the dialog so it can
            // close it.
            callback.invoke(this@PushNoticeDialog)
        }

        // Returns the dialog so both setters and show can be chained.
        return this
    }


    fun setSureBtnClickListener(callback: (PushNoticeDialog) -> Unit):PushNoticeDialog{

        findViewById<TextView>(R.id.tv_sure)?.setOnClickListener {
            callback.invoke(this@PushNoticeDialog)
        }
        return this
    }
}
