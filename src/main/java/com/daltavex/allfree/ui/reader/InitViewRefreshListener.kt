/*
 * Turns the pull-to-refresh gesture into opening a read-history dialog rather than reloading, and
 * ends the refresh animation straight after showing it. When the user picks an entry, the callback
 * builds a list of comic ids from the history entries that have both a comic id and a chapter id.
 * It then opens ReaderDialogActivity on that list, starting at the picked entry's place in it.
 */
package com.daltavex.allfree.ui.reader

import android.text.TextUtils

import com.canyinghao.canrefresh.CanRefreshLayout
import com.daltavex.allfree.R
import com.daltavex.allfree.model.HistoryBean
import com.daltavex.allfree.view.dialog.ReadHistoryDialog

class InitViewRefreshListener(private val readerFragment: ReaderPagerFragment) :
    CanRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        ReadHistoryDialog(readerFragment.act,
            object : ReadHistoryDialog.OnCallBack {
                override fun onResult(position: Int, beans: MutableList<HistoryBean>?) {
                    val historyIds: ArrayList<String> = ArrayList()
                    var clickedIndex = 0
                    if (beans != null) {
                        for ((index, bean) in beans.withIndex()) {
                            // Dropped entries shift positions. For example, beans [A, B without
                            // chapter_id, C] with position 2 gives historyIds [A, C] and
                            // clickedIndex 1.
                            if (bean == null || TextUtils.isEmpty(bean.comic_id) || TextUtils.isEmpty(
                                    bean.chapter_id
                                )
                            ) {
                                continue
                            }
                            historyIds.add(bean.comic_id!!)
                            if (position == index) {
                                bean.chapter_id!!
                                // This keeps the index within historyIds, not within beans. It
                                // stays 0 when the tapped entry was skipped.
                                clickedIndex = historyIds.size - 1
                            }
                        }
                    }

                    // Nothing opens when beans is null or every entry was dropped.
                    if (historyIds.size > 0) {
                        ReaderDialogActivity.startActivity(
                            readerFragment.act,
                            historyIds,
                            clickedIndex,
                            "",
                            "book_list"
                        )
                    }
                }
            }).show()
        // This runs right after show(), without waiting for the dialog's callback.
        readerFragment.requireView().findViewById<CanRefreshLayout>(R.id.refresh_layout)
            .refreshComplete()
    }
}
