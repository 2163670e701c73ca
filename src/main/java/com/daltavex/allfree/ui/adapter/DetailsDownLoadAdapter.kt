/*
 * Binds each ChapterBean to a chapter row for DetailDownLoadActivity, reading that activity's
 * isDesc, mReadChapterId and selectSet on every bind. setView numbers the row, colors its label
 * and shows a download icon when the bean's urls is non-empty. It shows the two selection views
 * when selectSet holds the bean. A tap on a row whose urls is empty is reported through
 * onClickListener, and the selection views flip at once; rows with urls ignore taps.
 */
package com.daltavex.allfree.ui.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVAdapter
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.getRColor
import com.daltavex.allfree.ext.gone
import com.daltavex.allfree.ext.visible
import com.daltavex.allfree.model.ChapterBean
import com.daltavex.allfree.ui.detail.DetailDownLoadActivity

class DetailsDownLoadAdapter(
    recyclerView: RecyclerView,
    var context: DetailDownLoadActivity
)
    : CanRVAdapter<ChapterBean>(
        recyclerView,
        R.layout.item_details_download
) {


    /**
     * Receives taps on selectable rows; while null, taps still flip the selection views but nobody
     * is told.
     */
    var onClickListener: OnItemClickListener? = null
    override fun setItemListener(helper: CanHolderHelper) {

    }

    override fun setView(helper: CanHolderHelper, position: Int, bean: ChapterBean) {

        val ivSelect = helper.getView<ImageView>(R.id.iv_select)
        val viewSelect = helper.getView<View>(R.id.view_select)
        val rlRoot = helper.getView<RelativeLayout>(R.id.rl_root)
        val ivDownload = helper.getView<ImageView>(R.id.iv_download)


        if (!TextUtils.isEmpty(bean.urls)) {
            ivDownload.visible()
        } else {
            ivDownload.gone()
        }
        // Descending order counts down from the item count: with 10 items, position 0 shows "10"
        // and position 9 shows "1"; ascending shows position + 1.
        if (context.isDesc) {
            helper.setText(R.id.tv_name, "${itemCount - position}")

        } else {
            helper.setText(R.id.tv_name, "${ position + 1 }")

        }

        // The checks run in order: the chapter being read gets the highlight color even if it has
        // urls, then rows with urls get colorWhite4, and everything else gets plain white.
        if (!TextUtils.isEmpty(context.mReadChapterId) && bean.chapter_id == context.mReadChapterId) {
            helper.setTextColor(R.id.tv_name, App.INSTANCE.resources.getRColor(R.color.color_FFD73B))
        } else if (!TextUtils.isEmpty(bean.urls)) {
            helper.setTextColor(R.id.tv_name, App.INSTANCE.resources.getRColor(R.color.colorWhite4))
        } else {
            helper.setTextColor(R.id.tv_name, App.INSTANCE.resources.getRColor(R.color.colorWhite))
        }


        if (context.selectSet.contains(bean)) {
            ivSelect.visibility = View.VISIBLE
            viewSelect.visibility = View.VISIBLE
        } else {
            ivSelect.visibility = View.GONE
            viewSelect.visibility = View.GONE
        }

        // Rows with a non-empty urls return before the listener is called, so they can never be
        // picked.
        rlRoot.setOnClickListener {
            if (!TextUtils.isEmpty(bean.urls)) {
                return@setOnClickListener
            }
            onClickListener?.onSelection(bean)
            // The flip follows the views' current visibility, not selectSet, since this adapter
            // never writes to selectSet itself.
            if (ivSelect.visibility == View.VISIBLE && viewSelect.visibility == View.VISIBLE) {
                ivSelect.visibility = View.GONE
                viewSelect.visibility = View.GONE
            } else {
                ivSelect.visibility = View.VISIBLE
                viewSelect.visibility = View.VISIBLE
            }
        }


    }


    interface OnItemClickListener {
        fun onSelection(bean: ChapterBean)
    }
}
