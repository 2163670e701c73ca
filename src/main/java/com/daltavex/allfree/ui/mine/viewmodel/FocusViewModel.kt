/*
 * Keeps one LiveData list of followed comics in step with the server, the local FocusDao table and
 * push tags. getApiData fetches the server list, publishes it, resubscribes push tags and then
 * replaces the cached rows, while getApiDataLocal only reads the cached rows. deleteData drops the
 * chosen items from the shown list at once, deletes them locally, broadcasts the change through
 * App and asks the repository to delete them. The load-view value is 0 before a request, 1 on
 * success and 2 on failure.
 */
package com.daltavex.allfree.ui.mine.viewmodel

import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.daltavex.allfree.App
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.db.FocusDao
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.model.CollectionAndHistoryBean
import com.daltavex.allfree.model.FocusBean
import com.daltavex.allfree.ui.mine.repository.FocusRepository
import com.daltavex.allfree.utils.PushUtil
import com.socks.library.KLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FocusViewModel(val repo: FocusRepository) : BaseViewModel() {

    /**
     * Written with setValue, so every writer here must run on the main thread.
     */
    val dataList = MutableLiveData<List<FocusBean>>()

    val dao: FocusDao = KODE.DBA.focusDao()

    private val sysNoticeEnabled = MutableLiveData<Boolean>()


    /**
     * Returns the mutable holder itself, so callers can both observe and set it.
     */
    fun isSysNoticeEnabled(): MutableLiveData<Boolean> {
        return sysNoticeEnabled
    }

    /**
     * 网络请求
     */
    fun getApiData() {
        KLog.e("getApiData")
        launch(request = {
            getDataLoadView().value = 0
            val response = withContext(Dispatchers.IO) {
                repo.getApiList()
            }
            dealResponse(response, {
                KLog.e("getApiData WanResponse success")
                // If the reply has no user_collect list, neither branch touches the load view, so
                // it stays at 0.
                response?.user_collect?.also {
                    dataList.value = it
                    getDataLoadView().value = 1
                    val subscribedTags = mutableSetOf<String>()
                    for (v in it) {
                        // Each comic gets one tag, e.g. comic_id 42 becomes "comic42", and the set
                        // drops duplicates before the whole set goes to PushUtil.
                        subscribedTags.add("comic" + v.comic_id)
                    }
                    PushUtil.updateTag(subscribedTags)
                    // Replace the locally cached list with the server's list
                    viewModelScope.launch {
                        // The delete must finish before the insert in this coroutine, so the table
                        // ends up holding exactly the server list.
                        dao.deleteAll()
                        dao.insert(it)
                    }
                }
            }, {
                getDataLoadView().value = 2
                KLog.e("getApiData WanResponse fail")
            })
        })
    }

    fun getApiDataLocal() {


        launch({

            val data = withContext(Dispatchers.IO) {
                dao.loadAll()
            }
            // Switches back to the main thread because dataList is set with setValue.
            withContext(Dispatchers.Main) {
                dataList.value = data
            }

        })
    }


    fun deleteData(selectedPositionMap: MutableMap<String, FocusBean>) {


        val newList = mutableListOf<FocusBean>()


        dataList.value?.let { data ->
            for (item in data) {
                // Map keys are matched against comic_id, so callers must key entries by comic_id,
                // and any item whose id is a key is removed.
                if (!selectedPositionMap.containsKey(item.comic_id)) {
                    newList.add(item)
                }
            }
        }
        dataList.value = newList

        // Builds a comma-separated id list, e.g. ids 12 and 34 give "12,34".
        var dataStr = ""

        val deleteData = mutableListOf<FocusBean>()
        for (v in selectedPositionMap.entries) {
            val value = v.value
            deleteData.add(value)
            if (TextUtils.isEmpty(dataStr)) {
                dataStr += value.comic_id
            } else {
                dataStr += ","
                dataStr += value.comic_id
            }
        }
        viewModelScope.launch {
            val deferred = async {
                dao.delete(deleteData)
            }
            deferred.await()
            // The update broadcast is sent only after the local delete has completed.
            App.INSTANCE.dataIntent.value = Intent("ACTION_UPDATE_FOCUS").putExtra(
                "act",
                "delete"
            ).putExtra("comic_id", dataStr)
        }

        // Runs right away, without waiting for the local delete or the broadcast.
        repo.deleteFocus(deleteData)

    }


    private suspend fun dealResponse(
        response: CollectionAndHistoryBean?,
        successBlock: suspend CoroutineScope.() -> Unit,
        errorBlock: suspend CoroutineScope.() -> Unit
    ) = coroutineScope {

        // A null response is the only failure case, and because both blocks run in a child scope,
        // this returns only after the chosen block finishes.
        if (null == response) {
            errorBlock()
        } else {
            successBlock()
        }
    }


    override fun onCleared() {
        super.onCleared()
        KLog.e("onCleared")
    }

}
