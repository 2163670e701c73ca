/*
 * Builds a bottom-anchored sheet of actions for a web page: sharing a ShareContent through a
 * ShareHelper, copying or opening its URL, and reloading the page. The constructor inflates the
 * layout, styles the window, takes the helper from the hosting activity and then wires the buttons
 * in shareInit. Each click handler closes the dialog after its action.
 */
package com.daltavex.allfree.view.dialog

import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.canyinghao.candialog.BaseAppCompatDialog
import com.canyinghao.canshare.model.ShareContent
import com.daltavex.allfree.R
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.ext.openWeb
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ui.webview.WebActivity
import com.daltavex.allfree.view.other.ShareHelper

class WebMoreDialog(val activity: Context, private val shareContent: ShareContent) :
        BaseAppCompatDialog(activity) {


    /**
     * Stays null unless the context is a BaseActivity, and in that case the five share buttons
     * only close the dialog.
     */
    private var shareView: ShareHelper? = null

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_web_more, null))
        val window = window
        // Zero decor padding with MATCH_PARENT width makes the sheet span the full screen width at
        // the bottom. The attributes are written back so the window applies the new size and
        // animation.
        window?.apply {
            setGravity(Gravity.BOTTOM)
            decorView.setPadding(0, 0, 0, 0)
            setBackgroundDrawableResource(R.color.colorTransparent)

            val attributes = attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.windowAnimations = R.style.DialogAnimation
            this.attributes = attributes
        }


        if (activity is BaseActivity) {
            shareView = activity.getShareView()
        }

        // Must run after setContentView, because it looks up the buttons by id in the inflated
        // layout.
        shareInit()
    }


    private fun shareInit() {


        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        findViewById<LinearLayout>(R.id.ll_share_qq).setOnClickListener {

            shareView?.run {
                // The content is set right before each share call, so the helper shares this
                // dialog's page even if it held other content.
                setShareContent(shareContent)
                qqShare()
            }

            dismiss()
        }
        findViewById<LinearLayout>(R.id.ll_share_qqkj).setOnClickListener {

            shareView?.run {
                setShareContent(shareContent)
                qqZoneShare()
            }


            dismiss()
        }
        findViewById<LinearLayout>(R.id.ll_share_wx).setOnClickListener {

            shareView?.run {
                setShareContent(shareContent)
                weiChatShare()
            }


            dismiss()
        }
        findViewById<LinearLayout>(R.id.ll_share_pyq).setOnClickListener {
            shareView?.run {
                setShareContent(shareContent)
                weiChatTimeLineShare()
            }


            dismiss()
        }
        findViewById<LinearLayout>(R.id.ll_share_wb).setOnClickListener {

            shareView?.run {
                setShareContent(shareContent)
                sinaShare()
            }


            dismiss()
        }

        findViewById<LinearLayout>(R.id.ll_share_lj).setOnClickListener {

            // An empty or null URL copies nothing and shows no toast, but the dialog still closes.
            if (!TextUtils.isEmpty(shareContent.URL)) {
                val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.text = shareContent.URL
                toast(R.string.share_copy_success)
            }
            dismiss()
        }
        findViewById<LinearLayout>(R.id.ll_share_web).setOnClickListener {
            // Unlike the copy button, this one passes the URL without an emptiness check.
            context.openWeb(shareContent.URL)
            dismiss()
        }
        findViewById<LinearLayout>(R.id.ll_share_refresh).setOnClickListener {

            // Reload happens only when the dialog was opened from a WebActivity; from any other
            // context this button just closes the dialog.
            if (activity is WebActivity) {
                activity.reload()
            }
            dismiss()
        }


    }
}
