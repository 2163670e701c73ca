/*
 * Loads the feedback list for one type: the repository call runs on the IO dispatcher, and the
 * result goes into dataList once executeResponse takes its success branch.
 */
package com.daltavex.allfree.ui.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.UserFeedBackNewBean
import com.daltavex.allfree.ui.mine.repository.UserFeedBackNewMoreActRepository
import com.socks.library.KLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @Description 用户反馈更多界面ViewModel
 */
class UserFeedBackNewMoreActViewModel(val repo: UserFeedBackNewMoreActRepository) : BaseViewModel() {
    /**反馈更多数据*/
    val dataList: MutableLiveData<List<UserFeedBackNewBean>> = MutableLiveData()

    fun getApiData(type: String) {
        KLog.e("getApiData")
        launch {
            val response = withContext(Dispatchers.IO) { repo.getApiList(type) }
            executeResponse(response, {
                KLog.e("getApiData WanResponse success")
                // A success that carries no data leaves dataList untouched, so observers get no
                // update and no failure signal.
                if (response?.data != null) {
                    dataList.value = response.data
                }
            }, {
                // Failure is only logged, and dataList keeps whatever it held before.
                KLog.e("getApiData WanResponse fail")
            })
        }
    }

    override fun onCleared() {
        super.onCleared()
        KLog.e("onCleared")
    }
}
