/*
 * Shows reading history entries in a dialog list with cover, title, last chapter read and a
 * position counter, and reports row taps to onClickListener.
 */
package com.daltavex.allfree.ui.adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.HistoryBean

class ReadHistoryDialogAdapter(recyclerView: RecyclerView) : CanRVAdapter<HistoryBean>(recyclerView, R.layout.item_read_history_dialog) {
    /**
     * While this is null, row taps are ignored.
     */
    var onClickListener: OnItemClickListener? = null

    override fun setView(helper: CanHolderHelper, position: Int, bean: HistoryBean) {
        val rlRootView = helper.getView<RelativeLayout>(R.id.rl_root)
        val ivCover = helper.getView<SimpleDraweeView>(R.id.item_cover)
        val tvTitle = helper.getView<TextView>(R.id.tv_title)
        val tvChapter = helper.getView<TextView>(R.id.tv_chapter)
        val tvPosition = helper.getView<TextView>(R.id.history_tip)
        // The cover URL is built from comic_id and requested at 113 by 150.
        ivCover?.setHttpUrl(Utils.getCoverUrlById(bean.comic_id), 113, 150, true)
        tvTitle?.text = bean.comic_name
        tvChapter?.text = "读至：" + bean.chapter_name
        // The counter is one-based over itemCount, so the third row of eight reads "3/8".
        tvPosition?.text = "${(position + 1).toString()}/${itemCount}"
        rlRootView?.setOnClickListener {
            // Reports the position captured when the row was bound, together with its bean.
            onClickListener?.onClick(position, bean)
        }
    }

    override fun setItemListener(helper: CanHolderHelper) {

    }

    interface OnItemClickListener {
        fun onClick(position: Int, bean: HistoryBean)
    }
}
