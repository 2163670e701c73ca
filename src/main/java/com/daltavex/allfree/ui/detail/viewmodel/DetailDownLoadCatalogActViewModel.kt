/*
 * Fetches one comic's data by id through the repository on the IO dispatcher, then hands the
 * response to executeResponse, whose first callback publishes it to comicDBean and sets
 * dataLoadView to 1, while the second sets dataLoadView to 2.
 */
package com.daltavex.allfree.ui.detail.viewmodel

import androidx.lifecycle.MutableLiveData
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.ComicDBean
import com.daltavex.allfree.ui.detail.repository.DetailDownLoadActRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DetailDownLoadCatalogActViewModel(val repo: DetailDownLoadActRepository) :
    BaseViewModel() {

    val comicDBean = MutableLiveData<ComicDBean>()

    fun getApiData(comicId: String) {
        launch {
            val response = withContext(Dispatchers.IO) {
                repo.getComicBean(comicId)
            }
            response.executeResponse({
                // The safe call stores null when the response itself is null.
                comicDBean.value = response?.data
                dataLoadView.value = 1
            }, {
                dataLoadView.value = 2
            })
        }
    }
}
