/*
 * Reports a cache size to observers. Each method runs a repository call on the IO dispatcher and
 * publishes the returned Long through mCacheSize.
 */
package com.daltavex.allfree.ui.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ui.mine.repository.SettingActRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SettingActViewModel(val repo: SettingActRepository) : BaseViewModel() {

    /**
     * Both methods write here, so it holds whichever call finished last.
     */
    val mCacheSize = MutableLiveData<Long>()

    fun getCacheSize() {
        launch {
            mCacheSize.value = withContext(Dispatchers.IO) {
                repo.getCacheSize()
            }
        }
    }

    fun clearCache() {
        launch {
            // The Long that clearCache returns replaces the stored size, so observers get no
            // separate event for the clear.
            mCacheSize.value = withContext(Dispatchers.IO) {
                repo.clearCache()
            }
        }
    }

}
