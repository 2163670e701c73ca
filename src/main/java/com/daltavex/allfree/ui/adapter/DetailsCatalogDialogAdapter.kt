/*
 * Shows a chapter catalog inside `DetailCatalogDialog`. Each row gets a sequence number that
 * follows the dialog's sort direction, a highlight if it is the last-read chapter, a "new" badge
 * for recent unread chapters and a download icon when the chapter has URLs.
 */
package com.daltavex.allfree.ui.adapter

import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVAdapter
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.getRColor
import com.daltavex.allfree.model.ChapterBean
import com.daltavex.allfree.view.dialog.DetailCatalogDialog

class DetailsCatalogDialogAdapter(recyclerView: RecyclerView,var dialog: DetailCatalogDialog) : CanRVAdapter<ChapterBean>(recyclerView,R.layout.item_details_catalog) {
    var onClickListener:OnItemClickListener? = null
    /**
     * An empty id means no chapter is highlighted as read.
     */
    private var readChapterId: String = ""

    fun setReadChapterId(id: String) {
        readChapterId = id
    }

    override fun setView(helper: CanHolderHelper, position: Int, bean: ChapterBean) {
        helper.getView<RelativeLayout>(R.id.rl_root).setOnClickListener { onClickListener?.onClick(bean) }
        // The sort direction is read from the dialog on every bind, so after the dialog flips it
        // the list must be refreshed to renumber its rows.
        val isDesc = dialog.isDesc
        if (isDesc) {
            // In descending order with 10 items, position 0 shows "10" and position 9 shows "1".
            // In ascending order, position 0 shows "1".
            helper.setText(R.id.tv_small_title, (itemCount - position).toString())
        } else {
            helper.setText(R.id.tv_small_title, (position + 1).toString())
        }
        var isRead = false
        if (!TextUtils.isEmpty(readChapterId) && readChapterId == bean.chapter_id) {
            helper.setTextColor(R.id.tv_small_title, App.INSTANCE.resources.getRColor(R.color.color_FFD73B))
            isRead = true
        } else {
            helper.setTextColor(R.id.tv_small_title, App.INSTANCE.resources.getRColor(R.color.colorWhite))
        }
        var isNew = true
        // `update_time` is subtracted from the current time in milliseconds, then divided by 1000
        // to give seconds. A time in the future gives a negative age, which still counts as new.
        val newTime = (System.currentTimeMillis() - bean.update_time) / 1000
        // The age is compared in seconds: a chapter updated 1,000,000 seconds ago stays new, while
        // one updated 1,296,000 or more seconds ago does not.
        if (newTime >= 1296000) {
            isNew = false
        }
        // The badge needs all three conditions at once: no pages read, under the age limit, and
        // not the highlighted last-read chapter.
        if (bean.read_pages == 0 && isNew && !isRead) {
            helper.setVisibility(R.id.tv_new, View.VISIBLE)
        } else {
            helper.setVisibility(R.id.tv_new, View.GONE)
        }
        // Any non-empty `urls` string shows the download icon.
        if (!TextUtils.isEmpty(bean.urls)) {
            helper.setVisibility(R.id.iv_download, View.VISIBLE)
        } else {
            helper.setVisibility(R.id.iv_download, View.GONE)
        }
    }

    override fun setItemListener(helper: CanHolderHelper) {
    }

    interface OnItemClickListener {
        fun onClick(bean:ChapterBean?)
    }
}
