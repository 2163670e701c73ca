/*
 * Keeps a reading-history list for the screen, with a local database table acting as a cache.
 * getApiData reports progress through dataLoadView, publishes the fetched list to dataList, then
 * replaces every cached row with it. getApiDataLocal fills dataList from the cache alone, and
 * deleteData updates dataList at once before removing entries locally and through the repository.
 */
package com.daltavex.allfree.ui.mine.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.daltavex.allfree.App
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.db.HistoryDao
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.model.CollectionAndHistoryBean
import com.daltavex.allfree.model.HistoryBean
import com.daltavex.allfree.ui.mine.repository.HistoryActRepository
import com.socks.library.KLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HistoryActViewModel(val repo: HistoryActRepository) : BaseViewModel() {

    val isSysNoticeEnabled = MutableLiveData<Boolean>()
    val dataList = MutableLiveData<List<HistoryBean>>()
    val dao: HistoryDao = KODE.DBA.historyDao()

    override fun onCleared() {
        super.onCleared()
        KLog.e("onCleared")
    }

    fun getApiData() {
        KLog.e("getApiData")
        launch {
            // 0 marks loading, and the branches below set 1 once a list is published or 2 when no
            // response arrived.
            dataLoadView.value = 0
            val result =
                withContext(Dispatchers.IO) { repo.getApiList() }
            dealResponse(result, {
                KLog.e("getApiData WanResponse success")
                // A response without a user_read list changes neither dataList nor dataLoadView,
                // so the state stays at 0.
                result?.user_read?.run {
                    dataList.value = this
                    dataLoadView.value = 1
                    viewModelScope.launch {
                        // Clearing before inserting leaves the cache holding only the latest
                        // fetched list instead of merging it with older rows.
                        dao.deleteAll()
                        dao.insert(this@run)
                    }
                }
            }) {
                dataLoadView.value = 2
                KLog.e("getApiData WanResponse fail")
            }
        }
    }

    fun getApiDataLocal() {
        launch {
            val data = withContext(Dispatchers.IO) {
                dao.loadAll()
            }
            // dataList.value must be assigned on the main thread, hence the switch back from IO.
            withContext(Dispatchers.Main) {
                dataList.value = data
            }
        }
    }

    /**
     * Map keys are matched against comic_id, so with [A, B, C] shown and a map holding B's id,
     * dataList becomes [A, C].
     */
    fun deleteData(map: Map<String, HistoryBean>) {

        val list = ArrayList<HistoryBean>()
        dataList.value?.run {
            for (bean in this) {
                if (!map.containsKey(bean.comic_id)) {
                    list.add(bean)
                }
            }
        }
        dataList.value = list

        val deleteList = ArrayList<HistoryBean>()
        map.forEach { (_, b) -> deleteList.add(b) }

        viewModelScope.launch {
            val deleteAsync = async { dao.delete(deleteList) }
            deleteAsync.await()
            // The intent is posted only after the database delete finishes, so listeners that
            // reload read the updated table.
            App.INSTANCE.dataIntent.value = Intent("ACTION_UPDATE_HISTORY")
        }
        // This runs immediately, without waiting for the local delete launched above.
        repo.deleteHistory(deleteList)
    }

    // Runs errorBlock when no response arrived, successBlock otherwise.
    private suspend fun dealResponse(
        response: CollectionAndHistoryBean?,
        successBlock: suspend CoroutineScope.() -> Unit,
        errorBlock: suspend CoroutineScope.() -> Unit
    ) {
        coroutineScope {
            if (response == null) {
                errorBlock()
            } else {
                successBlock()
            }
        }
    }
}
