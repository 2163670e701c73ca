/*
 * Brings the downloading screen up to date after items are dropped. It leaves edit mode and
 * removes the given beans, or all of them, from the adapter. It then recounts the cached size and
 * chapter count, posts a delete Intent to App.INSTANCE.dataIntent, and shows the empty placeholder
 * once no rows remain.
 */
package com.daltavex.allfree.ui.detail

import android.content.Intent
import android.widget.TextView

import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.visible
import com.daltavex.allfree.model.DownLoadItemBean
import com.daltavex.allfree.utils.FileHelper
import com.daltavex.allfree.view.progress.ProgressLoadingView
import com.daltavex.allfree.view.toolbar.MyToolBar

internal fun DetailDownLoadingActivity.deleteLocalUpdate(
    startList: MutableList<DownLoadItemBean>?, isAll: Boolean
) {
    isEdit = false
    findViewById<MyToolBar>(R.id.toolbar).tv_right?.setText(R.string.safe_box_edit)
    findViewById<TextView>(R.id.tv_select_all).text = "缓存更多"
    refreshTextView()
    selectSet.clear()
    // A null or empty startList skips removal, so the adapter keeps every row; with isAll set, all
    // rows are cleared, not just those in startList.
    if (!startList.isNullOrEmpty()) {
        if (isAll) {
            adapter!!.clear()
        } else {
            for (bean in startList) {
                adapter!!.removeItem(bean)
            }
        }
    }
    // The refresh runs 500 ms later and is skipped if context is finishing by then.
    findViewById<ProgressLoadingView>(R.id.loadingView).postDelayed({
        if (!context.isFinishing) {
            adapter?.notifyDataSetChanged()
        }
    }, 500)

    // The total is rebuilt from scratch over the remaining rows and counts only beans with status
    // 4; for example, 3 MB and 5 MB beans with that status show 8 MB.
    downLoadSize = 0
    for (bean in adapter!!.list) {
        if (bean.status == 4) {
            downLoadSize += bean.download_size
        }
    }
    findViewById<TextView>(R.id.tv_total_size).text = getString(
        R.string.download_comic_cache_zone, FileHelper.getInstance().byteToMB(downLoadSize)
    )
    findViewById<TextView>(R.id.tv_total_chapters).text = getString(
        R.string.download_comic_chapter_num, adapter!!.list?.size
    )
    // Each call posts a new Intent that carries the current time under "act".
    App.INSTANCE.dataIntent.value = Intent("ACTION_DOWNLOAD_DELETE").putExtra(
            "act",
            System.currentTimeMillis()
        )
    cancelProgressDialog()
    if (adapter!!.list.isNullOrEmpty()) {
        findViewById<ProgressLoadingView>(R.id.loadingView).visible()
        findViewById<ProgressLoadingView>(R.id.loadingView).setDownloadEmptyPic()
    }
}
