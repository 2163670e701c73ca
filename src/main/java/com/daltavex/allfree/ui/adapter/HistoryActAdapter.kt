/*
 * Binds reading-history rows and forwards user actions to one OnLongItemClickListener. A tap on
 * the row or on its continue view reports the bound position, and a long press reports the
 * HistoryBean itself. The cover size is converted from dp to pixels with the adapter's context,
 * and the read time is shown as a recent-time label.
 */
package com.daltavex.allfree.ui.adapter

import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.HistoryBean
import com.daltavex.allfree.ui.mine.HistoryActivity
import com.daltavex.allfree.utils.DateHelper

class HistoryActAdapter(recyclerView: RecyclerView, var activity: HistoryActivity) : CanRVAdapter<HistoryBean>(recyclerView, R.layout.item_history_activity) {

    var onLongClickListener: OnLongItemClickListener? = null

    override fun setItemListener(helper: CanHolderHelper) {
    }

    override fun setView(helper: CanHolderHelper, position: Int, bean: HistoryBean) {

        val rootView = helper.getView<RelativeLayout>(R.id.rl_root)
        rootView.setOnClickListener {
            onLongClickListener?.onClickListener(position)
        }
        // Returning true consumes the long press, so the row's click listener does not also fire
        // for the same gesture.
        rootView.setOnLongClickListener {
            onLongClickListener?.onLongClick(bean)
            true
        }

        helper.getView<View>(R.id.tv_continue).setOnClickListener {
            onLongClickListener?.onClickListener(position)
        }

        helper.getView<SimpleDraweeView>(R.id.iv_icon).setHttpUrl(Utils.getCoverUrlById(bean.comic_id), mContext.dp2px(75), mContext.dp2px(100))
        helper.setText(R.id.tv_name, bean.comic_name)
        // read_time is multiplied by 1000 before formatting, so a stored 60 reaches DateHelper as
        // 60000.
        helper.setText(R.id.tv_date, DateHelper.getInstance().getRencentTime(bean.read_time * 1000))
        helper.setText(R.id.tv_read, "读至：${bean.chapter_name}")
    }

    interface OnLongItemClickListener {
        fun onLongClick(bean: HistoryBean)

        fun onClickListener(position: Int)
    }
}
