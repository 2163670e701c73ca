/*
 * Shows feedback entries in a list where one row at a time can show its content. setList keeps the
 * full list in longList and gives the base adapter at most five entries. The footer's more button
 * switches between those five and the full list. Opening a row stores its position in
 * clickPosition and rebinds every row. Three footer links each start UserFeedBackNewMoreActivity
 * with a fixed title.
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
import com.daltavex.allfree.ui.mine.UserFeedBackNewMoreActivity
import com.daltavex.allfree.view.draweetextview.DraweeTextView

class UserFeedBackNewAdapter(recyclerView: RecyclerView) :
    CanRVHeaderFooterAdapter<UserFeedBackNewBean, MutableList<UserFeedBackNewBean>, Any>(
        recyclerView, R.layout.item_user_feedback_new,
        R.layout.item_user_feedback_new_header, R.layout.item_user_feedback_new_footer
    ) {

    /**
     * Position of the single open row, or -1 when none is open. Because only one value is kept,
     * opening a row closes the other one on the next rebind.
     */
    private var clickPosition = -1
    /**
     * Flipped by the footer's more button; true means the base adapter holds every entry.
     */
    var isExpand = false
    /**
     * The full list from setList; the footer reads its size to decide whether to show the more
     * button.
     */
    var longList: MutableList<UserFeedBackNewBean> = ArrayList()
    var subList: MutableList<UserFeedBackNewBean> = ArrayList()

    /**
     * The !! means a null list throws instead of being treated as empty. With 8 entries, subList
     * is a view of entries 0 to 4, so five rows show. With 3 entries, subList is longList itself.
     */
    override fun setList(childData: MutableList<UserFeedBackNewBean>?) {
        longList = childData!!
        // only the first five entries are shown until expanded
        subList = if (longList.size > 5) longList.subList(0, 5) else longList
        super.setList(subList)
    }

    override fun setHeaderView(helper: CanHolderHelper?, position: Int, bean: MutableList<UserFeedBackNewBean>?) {}
    override fun setChildView(helper: CanHolderHelper?, position: Int, bean: UserFeedBackNewBean?) {
        val tvTitle: DraweeTextView = helper!!.getView(R.id.tv_title)
        val rlTitle: RelativeLayout = helper.getView(R.id.rl_title)
        val tvContent: DraweeTextView = helper.getView(R.id.tv_content)
        val ivTitle: ImageView = helper.getView(R.id.iv_title)
        tvTitle.text = Html.fromHtml(bean!!.title)
        tvContent.text = Html.fromHtml(bean.content)
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        // Each bind sets visibility and rotation again from clickPosition, because recycled views
        // can still hold the previous row's state.
        if (position == clickPosition) {
            tvContent.visibility = View.VISIBLE
            ivTitle.rotation = 90f
        } else {
            tvContent.visibility = View.GONE
            ivTitle.rotation = 0f
        }
        // Tapping the open row hides its content in place. Tapping another row records that row
        // and rebinds every row, so the check above closes the old row and opens the new one.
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
        var tvMore: TextView = helper!!.getView(R.id.tv_more)
        // list > 5
        if (longList.size > 5) {
            tvMore.visibility = View.VISIBLE
            // Each tap gives the base adapter either every entry or the first five again, so 8
            // entries go from 5 rows to 8 and back to 5. super.setList leaves longList as it is.
            tvMore.setOnClickListener {
                isExpand = !isExpand
                subList = if (isExpand) longList else longList.subList(0, 5)
                super.setList(subList)
            }
        } else {
            tvMore.visibility = View.GONE
        }

        // The three links open the same screen and differ only in the title string they pass.
        val llQ1: View = helper.getView(R.id.ll_q1)
        setFootClick(llQ1, "账户充值")
        val llQ2: View = helper.getView(R.id.ll_q2)
        setFootClick(llQ2, "日常操作")
        val llQ3: View = helper.getView(R.id.ll_q3)
        setFootClick(llQ3, "其它问题")
    }

    private fun setFootClick(view: View, title: String) {
        view.setOnClickListener {
            UserFeedBackNewMoreActivity.startActivity(mContext, title)
        }
    }
}
