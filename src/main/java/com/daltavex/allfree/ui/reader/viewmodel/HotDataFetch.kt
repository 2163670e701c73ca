/*
 * Fetches the hot list on the IO dispatcher, then hands the response to executeResponse, whose
 * first lambda stores the data in the view model's hotList.
 */
package com.daltavex.allfree.ui.reader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.daltavex.allfree.ext.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class HotDataFetch(private val viewModel: ReaderPagerFragViewModel) {

    suspend fun load() {
        val response = withContext(Dispatchers.IO) { viewModel.repo.getHotList() }
        executeResponse(response, {
            // Null data leaves hotList unchanged; the cast to MutableLiveData lets its value be
            // set.
            response?.data?.let { data ->
                (viewModel.hotList as MutableLiveData<Any?>).value = data
            }
        }, {
        })
    }
}
