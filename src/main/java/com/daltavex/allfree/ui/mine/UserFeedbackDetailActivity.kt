/*
 * Shows a title and a body, passed as the "title" and "content" extras through the companion
 * startActivity and rendered as HTML under a fixed toolbar heading.
 */
package com.daltavex.allfree.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod

import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity

import kotlinx.android.synthetic.main.activity_user_feedback_detail.*

class UserFeedbackDetailActivity : SwipeBackActivity() {

    override val layoutId = R.layout.activity_user_feedback_detail
    // Both stay empty when the matching extra is missing, so the corresponding text view then
    // shows nothing.
    private var title = ""
    private var content = ""

    override fun initView(savedInstanceState: Bundle?) {
        tool_bar.setTextCenter("问题详情")

        if (intent != null && intent.hasExtra("title")) {
            title = intent.getStringExtra("title")
        }
        if (intent != null && intent.hasExtra("content")) {
            content = intent.getStringExtra("content")
        }

        tv_title.text = Html.fromHtml(title)
        tv_content.text = Html.fromHtml(content)
        // Without LinkMovementMethod the links parsed from the HTML body would be displayed but
        // would not respond to taps.
        tv_content.movementMethod = LinkMovementMethod.getInstance()

        tv_to_feedback.setOnClickListener {
        }
    }

    override fun isBlackStatusBar(): Boolean {
        return true
    }

    companion object {
        /**
         * The extra keys written here must match the ones initView reads.
         */
        fun startActivity(activity: Context,title:String,content:String) {
            val intent = Intent(activity, UserFeedbackDetailActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("content", content)
            activity.startActivity(intent)
        }
    }

}
