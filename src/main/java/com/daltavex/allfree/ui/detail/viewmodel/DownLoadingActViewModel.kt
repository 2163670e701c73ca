/*
 * Fetches a comic by id through the repository and publishes the bean and a numeric load state to
 * LiveData observers.
 */
package com.daltavex.allfree.ui.detail.viewmodel

import androidx.lifecycle.MutableLiveData
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.ComicDBean
import com.daltavex.allfree.ui.detail.repository.DownLoadingActRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DownLoadingActViewModel(val repo: DownLoadingActRepository) : BaseViewModel() {
    val comicDBean = MutableLiveData<ComicDBean>()

    /**
     * 开始获取网络数据
     */
    fun getApiData(comicId: String) {
        launch {
            // The repository call runs on the IO dispatcher, and the coroutine resumes here with
            // its result.
            val wan = withContext(Dispatchers.IO) { repo.getComicBean(comicId) }
            executeResponse(wan, {
                // wan is nullable, so the published bean can be null.
                comicDBean.value = wan?.data
                dataLoadView.value = 1
            }, {
                // The load state is 1 when the first block runs and 2 when the second block runs.
                dataLoadView.value = 2
            })
        }
    }
}
