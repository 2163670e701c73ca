/*
 * Deletes each given download item, calls deleteDownItem, then passes the same list and flag to
 * deleteLocalUpdate on the main thread.
 */
package com.daltavex.allfree.ui.detail

import com.daltavex.allfree.model.DownLoadItemBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 删除本地缓存
 * @param startList 开始下载的缓存任务
 * @param isAll 是否删除全部
 */
internal suspend fun DetailDownLoadingActivity.deleteLocalItems(startList: MutableList<DownLoadItemBean>, isAll: Boolean) {
    startList.let {
        if (it.isNotEmpty()) {
            for (bean in it) {
                deleteDownLoadItem(bean)
            }
        }
    }
    deleteDownItem()
    // Only this last step is moved to the main thread; the deletions above run on the caller's
    // dispatcher.
    withContext(Dispatchers.Main) { deleteLocalUpdate(startList, isAll) }
}
