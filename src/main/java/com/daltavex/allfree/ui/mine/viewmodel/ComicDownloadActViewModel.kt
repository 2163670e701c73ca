/*
 * Keeps the downloaded comic list in LiveData for the screen. getApiData loads the list from the
 * repository. deleteData removes the chosen entries from the shown list, then asks the repository
 * to delete them.
 */
package com.daltavex.allfree.ui.mine.viewmodel

import androidx.lifecycle.MutableLiveData

import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.model.DownloadBean
import com.daltavex.allfree.ui.mine.repository.ComicDownloadActRepository
import com.socks.library.KLog

class ComicDownloadActViewModel(val repo: ComicDownloadActRepository) : BaseViewModel() {
    val dataList = MutableLiveData<List<DownloadBean>>()
    fun getApiData() {
        dataList.value = repo.getApiList()
    }

    fun deleteData(map: MutableMap<String, DownloadBean>) {
        val list = mutableListOf<DownloadBean>()
        dataList.value?.forEach {
            // A bean is kept only if its comic_id is not a key of the map. If the list was never
            // loaded, it is set to an empty list.
            if (!map.contains(it.comic_id)) list.add(it)
        }
        dataList.value = list
        val deleteList = mutableListOf<DownloadBean>()
        map.forEach {
            deleteList.add(it.value)
        }
        repo.deleteList(deleteList)
    }

    override fun onCleared() {
        super.onCleared()
        KLog.e("onCleared")
    }
}
