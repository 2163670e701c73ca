/*
 * Shows feedback entries in a list where one row at a time can show its content, with a footer
 * that opens MyFeedbackSendActivity. When a row opens, its position is stored in clickPosition and
 * all rows are rebound to apply it.
 */
package com.daltavex.allfree.ui.adapter

import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVHeaderFooterAdapter
import com.daltavex.allfree.R
import com.daltavex.allfree.model.UserFeedBackNewBean
import com.daltavex.allfree.ui.mine.MyFeedbackSendActivity

class UserFeedBackNewMoreAdapter(recyclerView: RecyclerView) :
    CanRVHeaderFooterAdapter<UserFeedBackNewBean, MutableList<UserFeedBackNewBean>, Any>(
        recyclerView, R.layout.item_user_feedback_new_more, 0, R.layout.item_user_feedback_new_more_footer
    ) {

    /**
     * Position of the one open row, or -1 when none is open; every bind reads it.
     */
    private var clickPosition = -1

    override fun setHeaderView(helper: CanHolderHelper?, position: Int, bean: MutableList<UserFeedBackNewBean>?) {}
    /**
     * The title and content are rendered from HTML, and LinkMovementMethod makes links in the
     * content respond to taps.
     */
    override fun setChildView(helper: CanHolderHelper?, position: Int, bean: UserFeedBackNewBean?) {
        var tvTitle: TextView = helper!!.getView(R.id.tv_title)
        var rlTitle: RelativeLayout = helper.getView(R.id.rl_title)
        var tvContent: TextView = helper.getView(R.id.tv_content)
        var ivTitle: ImageView = helper.getView(R.id.iv_title)
        tvTitle.text = Html.fromHtml(bean!!.title)
        tvContent.text = Html.fromHtml(bean.content)
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        // Each bind sets visibility and rotation again from clickPosition, so recycled views do
        // not keep another row's open state.
        if (position == clickPosition) {
            tvContent.visibility = View.VISIBLE
            ivTitle.rotation = 90f
        } else {
            tvContent.visibility = View.GONE
            ivTitle.rotation = 0f
        }
        // Tapping the open row hides it without a rebind. Tapping another row records its
        // position, and notifyDataSetChanged rebinds every row so only that row shows its content.
        rlTitle.setOnClickListener {
            if (position == clickPosition) {
                tvContent.visibility = View.GONE
                ivTitle.rotation = 0f
                clickPosition = -1
            } else {
                clickPosition = position
                notifyDataSetChanged()
            }
        }
    }

    override fun setFooterView(helper: CanHolderHelper?, position: Int, bean: Any?) {
        // The whole footer view is the click target. The ?. operators skip the setup when the
        // helper or its convertView is null.
        helper?.convertView?.setOnClickListener {
            MyFeedbackSendActivity.startActivity(mContext)
        }
    }
}
