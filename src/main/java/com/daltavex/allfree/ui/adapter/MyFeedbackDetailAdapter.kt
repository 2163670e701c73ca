/*
 * Binds the rows of a feedback conversation inside a RecyclerView: a header with the user's
 * original feedback and image, user follow-ups, service replies rendered as HTML in a WebView, and
 * a footer that opens an external chat link. setView picks the binding by each item's layoutId.
 * Long-pressing user or reply text opens a small popup from showTipPopupWindow that copies the
 * text to the clipboard. Taps on a reply row, or on non-link content inside the reply HTML through
 * the OnWebClick JavaScript bridge, go to showKeyboard, which focuses the shared comment EditText.
 */
package com.daltavex.allfree.ui.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.much.CanRVMuchAdapter
import com.canyinghao.canadapter.much.MuchItemBean
import com.facebook.drawee.view.SimpleDraweeView
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.getScreenWidth
import com.daltavex.allfree.ext.putObjectExt
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.view.OnUpdateImageView
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.MyFeedbackDetailMuchItemBean
import com.daltavex.allfree.ui.detail.PreviewImageActivity
import com.daltavex.allfree.ui.webview.WebActivity
import com.daltavex.allfree.utils.DateHelper
import com.daltavex.allfree.utils.KeyboardUtil
import com.daltavex.allfree.view.dialog.BasePopupWindow
import com.socks.library.KLog
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class MyFeedbackDetailAdapter(mRecyclerView: RecyclerView, etComment: EditText) : CanRVMuchAdapter<MyFeedbackDetailMuchItemBean>(mRecyclerView) {
    /**
     * The comment box passed in by the host; showKeyboard targets it, and it is handed to the
     * adapter built as the JavaScript bridge for reply WebViews.
     */
    private var etComment: EditText? = etComment

    /**
     * Every item must be a MyFeedbackDetailMuchItemBean, or the cast below throws; layout ids not
     * listed in the when are left unbound.
     */
    override fun setView(helper: CanHolderHelper, group: Int, position: Int, viewType: Int, bean: MuchItemBean) {
        val mUserInfo = App.INSTANCE.userInfo
        val myFeedbackMuchItemBean = bean as MyFeedbackDetailMuchItemBean

        when (bean.layoutId) {

            R.layout.item_feedback_detail_footer -> {
                val tvToQq = helper.getTextView(R.id.tv_to_qq)
                // Assigning flags replaces every paint flag, anti-aliasing included, which is why
                // the next line turns anti-aliasing back on.
                tvToQq.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                tvToQq.paint.isAntiAlias = true
                tvToQq.setOnClickListener {
                    var url: String? = Api.getUrlByinterfaceapi("qqUrl")
                    // The configured link is used unless it is empty or equals the fixed value
                    // checked here, in which case the built-in link below is used.
                    if (TextUtils.isEmpty(url) || "https://x.x" == url) {
                        url = "mqqwpa://im/chat?sigt=YOUR_QQ_SIGT&chat_type=crm&uin=YOUR_QQ_UIN&version=1&src_type=web&web_src=1&wpaType=1&assignId=302&QidianKfUin=YOUR_QIDIAN_KF_UIN&shouldReturnToRoot=NO&env=1"
                    }
                    // The link is opened only when isQQInstall finds the package; otherwise a
                    // toast is shown and nothing is launched.
                    val tag = isQQInstall(mContext)
                    if (tag) {
                        mContext.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                    } else {
                        toast(R.string.fb_please_use_qq)
                    }
                }
            }
            R.layout.item_feedback_detail_header -> {

                val userFeedBackMeBean = myFeedbackMuchItemBean.mUserFeedBackMeBean
                val sdvUserCover: SimpleDraweeView? = helper.getView(R.id.sdv_user_cover) as SimpleDraweeView?
                if (sdvUserCover != null) {
                    // With no logged-in user, or no head image, an empty URL is passed.
                    val userCover = if (mUserInfo == null) "" else mUserInfo.uhead ?: ""
                    sdvUserCover.setHttpUrl(userCover)
                }
                var coll: Long = 0
                // A null or non-numeric create_time makes valueOf throw; the error is logged and
                // coll stays 0, so the time is formatted from 0.
                try {
                    coll = java.lang.Long.valueOf(userFeedBackMeBean?.create_time)
                } catch (e: Exception) {
                    KLog.e(e)
                }

                helper.setText(R.id.tv_feedback_time, DateHelper.getInstance().getRencentTime(coll))

                helper.setText(R.id.tv_user_content, userFeedBackMeBean?.content)

                val sdvImage = helper.getView(R.id.sdv_image) as SimpleDraweeView

                // The header requires mUserFeedBackMeBean to be non-null; the !! throws otherwise.
                // With an empty img_url the image view's visibility is not changed here.
                if (!TextUtils.isEmpty(userFeedBackMeBean!!.img_url)) {
                    sdvImage.visibility = View.VISIBLE
                    // The callback hides the image when loading fails, so a broken URL takes up no
                    // space.
                    sdvImage.setHttpUrl(userFeedBackMeBean?.img_url ?: "", 122, 122, true, true, object : OnUpdateImageView {
                        override fun update(width: Int, height: Int, isSuccess: Boolean) {
                            if (mContext == null) {
                                return
                            }
                            if (isSuccess) {
                                sdvImage.visibility = View.VISIBLE
                            } else {
                                sdvImage.visibility = View.GONE
                            }
                        }

                    })

                    sdvImage.setOnClickListener {
                        // The preview screen receives a one-element list holding this feedback's
                        // image URL.
                        val list = java.util.ArrayList<String?>()
                        list.add(userFeedBackMeBean.img_url)

                        val bundle = Bundle().putObjectExt("list", list)
                        val intent = Intent(mContext, PreviewImageActivity::class.java)
                        if (bundle != null) {
                            intent.putExtras(bundle)
                        }
                        mContext.startActivity(intent)
                    }
                }
            }
            R.layout.item_feedback_detail_child_user -> {
                var userCover = ""
                val sdvUserCover = helper.getView(R.id.sdv_user_cover) as SimpleDraweeView?
                if (sdvUserCover != null) {
                    if (mUserInfo != null) {
                        val uhead: String? = mUserInfo.uhead
                        if (uhead != null) {
                            userCover = uhead
                        }
                    }
                    sdvUserCover.setHttpUrl(userCover)
                }
                // Name and avatar always come from the current user, because these rows are the
                // user's own messages.
                helper.setText(R.id.tv_user_name, mUserInfo?.uname)
                var coll: Long = 0
                try {
                    coll = java.lang.Long.valueOf(myFeedbackMuchItemBean.create_time)
                } catch (e: Exception) {

                    KLog.e(e)
                }

                helper.setText(R.id.tv_feedback_time, DateHelper.getInstance().getRencentTime(coll))
                helper.setText(R.id.tv_user_content, myFeedbackMuchItemBean.content)
                val tvContent = helper.getView<View>(R.id.tv_user_content)
                tvContent.setOnLongClickListener(object: View.OnLongClickListener{
                    override fun onLongClick(v: View): Boolean {
                        // The popup is shown only for non-empty content; the press is still
                        // consumed either way.
                        if (!TextUtils.isEmpty(myFeedbackMuchItemBean.content)) {
                            showTipPopupWindow(tvContent, View.OnClickListener {
                                val cmb = mContext
                                        .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                cmb.setPrimaryClip(ClipData.newPlainText("text", myFeedbackMuchItemBean.content))

                                toast(R.string.msg_copy_success)
                            })
                        }

                        return true
                    }
                })
            }
            // Reply content is HTML, so it is shown in a WebView with JavaScript enabled rather
            // than in a TextView.
            R.layout.item_feedback_detail_child_service -> {
                val webReply = helper.getView(R.id.web_reply) as WebView
                webReply.setBackgroundColor(Color.TRANSPARENT)
                // Links clicked inside the reply open in WebActivity instead of navigating inside
                // the row.
                webReply.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                        WebActivity.startActivity(mContext, url)

                        return true
                    }
                }
                val webSettings = webReply.settings
                webSettings.javaScriptEnabled = true
                // The bridge object is a new adapter sharing this RecyclerView and EditText, so
                // its OnWebClick focuses the same comment box.
                webReply.addJavascriptInterface(MyFeedbackDetailAdapter(this.mRecyclerView, this.etComment!!), "OnWebClick")
                // Images are forced to full width. The script converts the clicked element to a
                // string and tests it against a URL pattern; an anchor turns into its href, so
                // link clicks skip the bridge while clicks on other content call OnWebClick.
                val html = ("<html><head><style>img{width:100% !important;}</style></head><body style='margin:0;padding:0'>" + myFeedbackMuchItemBean.content + "<script>document.addEventListener(\"click\", function(e){  " +
                        "       var str = e.target," +
                        "    regUrl = /http(s)?:\\/\\/([\\w-]+\\.)+[\\w-]+(\\/[\\w- .\\/?%&=]*)?/," +
                        "    objExp = new RegExp(regUrl);" +
                        "    if(objExp.test(str) == false){" +
                        "        OnWebClick.OnWebClick();" +
                        "    }" +
                        "    });</script></body></html>")
                // A null base URL loads the HTML with no origin page; relative links resolve
                // against nothing.
                webReply.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)

                var coll: Long = 0
                try {
                    coll = java.lang.Long.valueOf(myFeedbackMuchItemBean.create_time)
                } catch (e: Exception) {
                    KLog.e(e)
                }
                helper.setText(R.id.tv_reply_time,DateHelper.getInstance().getRencentTime(coll))

                // Returning true consumes the long press so the WebView's own text selection does
                // not start.
                webReply.setOnLongClickListener(object: View.OnLongClickListener{
                    override fun onLongClick(v: View): Boolean {
                        if (!TextUtils.isEmpty(myFeedbackMuchItemBean.content)) {
                            showTipPopupWindow(webReply, View.OnClickListener {
                                val cmb = mContext
                                        .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                var content = myFeedbackMuchItemBean.content!!
                                // Example: "<p>Hi</p>\n" becomes "Hi" after these four
                                // replacements; the Kotlin string "\\n" is the regex \n, which
                                // matches a real newline.
                                content = content.replace("<.*?>".toRegex(), "")//使用正则表达式去掉<>标签
                                content = content.replace("\\n".toRegex(), "")     //去掉转义字符\\n
                                content = content.replace("\\t".toRegex(), "")
                                content = content.replace("\\r".toRegex(), "")
                                cmb.setPrimaryClip(ClipData.newPlainText("text", content))

                                toast(R.string.msg_copy_success)
                            })
                        }

                        return true
                    }
                })

                // Tapping anywhere else on a reply row also opens the keyboard, matching taps
                // inside the HTML.
                helper.convertView.setOnClickListener { showKeyboard() }
            }
        }
    }

    /**
     * Scans every installed package for the chat app's package name and returns true on the first
     * match, false if none matches or the list is null.
     */
    private fun isQQInstall(context: Context): Boolean {
        val packageManager = context.packageManager
        val pinfo = packageManager.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                if ("com.tencent.mobileqq" == pinfo[i].packageName) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Called from JavaScript on the WebView's own thread, not the main thread; it only posts work
     * to the EditText.
     */
    @JavascriptInterface
    fun OnWebClick() {
        this.showKeyboard()
    }

    private fun showKeyboard() {
        // The request is posted with a 50 ms delay on the EditText's queue, so it runs after the
        // current touch or JavaScript call returns. The !! throws if etComment is null.
        etComment!!.postDelayed({ KeyboardUtil.showKeyboard(this@MyFeedbackDetailAdapter.etComment) }, 50)
    }

    /**
     * Returns the shown popup, or null if building or showing it throws anything; the caller runs
     * onClickListener only after the copy option is tapped and the popup dismissed.
     */
    fun showTipPopupWindow(anchorView: View, onClickListener: View.OnClickListener): PopupWindow? {
        try {


            val contentView = LayoutInflater.from(anchorView.context).inflate(R.layout.popuw_content_top_arrow_layout, null)

            val width = dp2px(mContext, 124)

            val height = dp2px(mContext, 46)



            val mPopupWindow = BasePopupWindow(contentView, width, height, false)

            val tip1 = contentView.findViewById<TextView>(R.id.tip_text1)

            val upArrow = contentView.findViewById<ImageView>(R.id.up_arrow)

            var param = upArrow.layoutParams as LinearLayout.LayoutParams

            // Zero left margin keeps the arrow at the popup's start edge.
            param.leftMargin = 0

            tip1.setOnClickListener(View.OnClickListener { v ->
                mPopupWindow.dismiss()
                onClickListener.onClick(v)
            })

            val tip2 = contentView.findViewById<TextView>(R.id.tip_text2)
            val line = contentView.findViewById<View>(R.id.line)
            // Only the first option, copy, is offered; the second option and its divider are
            // hidden.
            tip2.visibility = View.GONE
            line.visibility = View.GONE

            // findViewById matches the anchor itself when its id is tv_user_content, so for user
            // rows this is the text view; for a WebView anchor the search runs through its
            // children and may return null.
            val tvContent = anchorView.findViewById<View>(R.id.tv_user_content)
            // Close the tip as soon as the list scrolls
            val scrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (mPopupWindow.isShowing) {
                        mPopupWindow.dismiss()
                    }
                }
            }
            // The listener is added on each show and removed in onDismiss, so repeated long
            // presses do not pile up listeners.
            mRecyclerView.addOnScrollListener(scrollListener)
            mPopupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    mRecyclerView.removeOnScrollListener(scrollListener)
                    if (tvContent != null) {
                        tvContent.setBackgroundResource(R.color.colorTransparent)
                    }
                }
            })

            //设置proper的背景才能让popupwindow点击外部可以取消掉
            mPopupWindow.setBackgroundDrawable(ColorDrawable())
            // Outside touches dismiss the popup, while keeping it non-focusable lets those touches
            // still reach the list and the comment box.
            mPopupWindow.isOutsideTouchable = true
            mPopupWindow.isTouchable = true
            mPopupWindow.isFocusable = false
            // Returning false means touches are never intercepted and reach the popup's views as
            // usual.
            mPopupWindow.setTouchInterceptor(View.OnTouchListener { _, _ -> false })

            try {
                val screenWidth = getScreenWidth(mContext)
                // Centres a 150 dp span on the screen; e.g. width 1080 px with 150 dp = 450 px
                // gives 540 - 225 = 315 px.
                val offset = screenWidth / 2 - (dp2px(mContext, 150) / 2)
                // Shifts the popup up by the anchor's height plus its own 46 dp height, so it sits
                // above the anchor; e.g. a 200 px anchor with 46 dp = 138 px gives -338.
                val  yoff = (-anchorView.getHeight() - dp2px(mContext, 46))
                mPopupWindow.showAsDropDown(anchorView,  offset.toInt(), yoff)
                // The text gets a highlight while the popup is up; onDismiss or a failed show
                // resets it to transparent.
                tvContent?.setBackgroundResource(R.color.color_12121A)
            } catch (e: Exception) {
                e.printStackTrace()
                tvContent?.setBackgroundResource(R.color.colorTransparent)
            }




            return mPopupWindow
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return null
    }


}
