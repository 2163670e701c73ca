/*
 * Binds each downloaded comic to a row showing its cover, title and a status line built from its
 * chapter counts and size. The row's behaviour depends on the hosting activity's isEdit flag. In
 * edit mode it shows a select mark taken from the activity's selectMap and passes taps to
 * onSelectListener. Otherwise a tap opens the download detail screen for that comic. Selection
 * state lives in the activity, so the marks only change when the activity rebinds the adapter
 * after a selection change.
 */
package com.daltavex.allfree.ui.adapter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.getRColor
import com.daltavex.allfree.ext.noMultiClick
import com.daltavex.allfree.ext.putObjectExt
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.DownloadBean
import com.daltavex.allfree.ui.detail.DetailDownLoadingActivity
import com.daltavex.allfree.ui.mine.MyDownLoadActivity
import com.daltavex.allfree.utils.FileHelper

/**
 * context is the owning screen, and every bind reads its isEdit and selectMap.
 */
class MyDownloadAdapter(recyclerView: RecyclerView, var context: MyDownLoadActivity) :
    CanRVAdapter<DownloadBean>(recyclerView, R.layout.item_comic_download_activity) {


    /**
     * Receives the tapped bean only in edit mode; while it is null, taps in edit mode do nothing.
     */
    var onSelectListener: OnSelectListener? = null

    /**
     * Both branches replace the root click listener, because a recycled row may have been bound in
     * the other mode or to another comic.
     */
    override fun setView(helper: CanHolderHelper, position: Int, bean: DownloadBean) {
        val selectIcon = helper.getView<ImageView>(R.id.iv_select)
        val root = helper.getView<LinearLayout>(R.id.rl_root)
        if (context.isEdit) {
            selectIcon?.setVisibility(View.VISIBLE)
            // Selection is keyed by comic_id, so beans sharing an id share one mark.
            if (context.selectMap.containsKey(bean.comic_id)) {
                selectIcon?.setImageResource(R.mipmap.icon_24_base_icon_select)
            } else {
                selectIcon?.setImageResource(R.mipmap.icon_24_base_icon_unselect)
            }
            root?.setOnClickListener {
                onSelectListener?.onSelect(bean)
            }
        } else {
            selectIcon?.setVisibility(View.GONE)
            root?.setOnClickListener {
                // noMultiClick guards against a quick double tap starting the detail screen twice.
                it.noMultiClick()
                // is_from_detail is false here, so the detail screen is told it was opened from
                // this list.
                val bundle = Bundle().putObjectExt("comic_id", bean.comic_id)
                    .putObjectExt("comic_name", bean.comic_name)
                    .putObjectExt("is_from_detail", false)
                val intent = Intent(mContext, DetailDownLoadingActivity::class.java)
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                mContext.startActivity(intent)
            }
        }

        val img = helper.getView<SimpleDraweeView>(R.id.item_cover)
        // The cover URL is derived from comic_id alone and requested at 75 by 100.
        img?.setHttpUrl(Utils.getCoverUrlById(bean.comic_id), 75, 100, true)
        helper.setText(R.id.tv_title, bean.comic_name)
        helper.setText(R.id.tv_count, mContext.getString(R.string.safe_box_download_num, bean.comic_down_count))
        // Status line text and color for each download state
        when (bean.status) {
            1 -> {
                helper.setText(R.id.tv_count, "正在下载 (" + bean.comic_down_count
                        + "/" + bean.chapter_num + ") "
                        + FileHelper.getInstance().byteToMB(bean.comic_size))
                helper.setTextColor(R.id.tv_count, mContext.resources.getRColor(R.color.colorWhite))
            }
            4 -> {
                helper.setText(R.id.tv_count, "已完成 (" + bean.comic_down_count
                        + "/" + bean.chapter_num + ") "
                        + FileHelper.getInstance().byteToMB(bean.comic_size))
                helper.setTextColor(R.id.tv_count, mContext.resources.getRColor(R.color.colorWhite3))
            }
            5 -> {
                helper.setText(R.id.tv_count, "已暂停 (" + bean.comic_down_count
                        + "/" + bean.chapter_num + ") "
                        + FileHelper.getInstance().byteToMB(bean.comic_size))
                helper.setTextColor(R.id.tv_count, mContext.resources.getRColor(R.color.colorWhite))
            }
            2 -> {
                helper.setText(R.id.tv_count, "等待下载 (" + bean.comic_down_count
                        + "/" + bean.chapter_num + ") "
                        + FileHelper.getInstance().byteToMB(bean.comic_size))
                helper.setTextColor(R.id.tv_count, mContext.resources.getRColor(R.color.colorWhite))
            }
            3 -> {
                helper.setText(R.id.tv_count, "已暂停 (" + bean.comic_down_count
                        + "/" + bean.chapter_num + ") "
                        + FileHelper.getInstance().byteToMB(bean.comic_size))
                helper.setTextColor(R.id.tv_count, mContext.resources.getRColor(R.color.colorWhite))
            }
            else -> {
                helper.setText(R.id.tv_count, "已完成 (" + bean.comic_down_count
                        + "/" + bean.chapter_num + ") "
                        + FileHelper.getInstance().byteToMB(bean.comic_size))
                helper.setTextColor(R.id.tv_count, mContext.resources.getRColor(R.color.colorWhite3))
            }
        }

    }

    /**
     * Left empty because setView attaches listeners on every bind.
     */
    override fun setItemListener(helper: CanHolderHelper?) {}


    /**
     * The owner implements this to toggle the bean in its selection.
     */
    interface OnSelectListener {
        fun onSelect(bean: DownloadBean)
    }


}
