/*
 * Fetches one chapter's barrages on the IO dispatcher and publishes them to the view model's
 * readBarrageList as a map keyed per page.
 */
package com.daltavex.allfree.ui.reader.viewmodel

import androidx.collection.ArrayMap
import com.daltavex.allfree.model.BarrageBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class BarrageFetch(
    private val viewModel: ReaderPagerFragViewModel,
    private val comicId: String,
    private val chapterId: String,
    private val size: Int,
) {

    suspend fun load() {
        val response = withContext(Dispatchers.IO) {
            viewModel.repo.getBarrage(comicId, chapterId, size)
        }
        // A null response or null data leaves readBarrageList unchanged.
        response?.data?.let {
            // Barrages keyed by "<chapterId>_<pageId>"
            val array = ArrayMap<String, BarrageBean>()
            for (mData in it) {
                val uniteId = "${chapterId}_${mData.pageId}"
                // A repeated pageId overwrites the earlier entry, so the last barrage for that
                // page wins.
                array[uniteId] = mData
            }
            viewModel.readBarrageList.value = array
        }
    }
}
