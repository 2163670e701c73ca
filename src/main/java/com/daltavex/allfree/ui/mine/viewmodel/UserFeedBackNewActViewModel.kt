package com.daltavex.allfree.ui.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.UserFeedBackNewBean
import com.daltavex.allfree.ui.mine.repository.UserFeedBackNewActRepository
import com.daltavex.allfree.ui.mine.repository.UserFeedBackNewActRepository.MsgUnReadBean
import com.socks.library.KLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @Description 帮助反馈界面ViewModel
 */
class UserFeedBackNewActViewModel(val repo: UserFeedBackNewActRepository) : BaseViewModel() {
    /**常见问题*/
    val dataList: MutableLiveData<List<UserFeedBackNewBean>> = MutableLiveData()

    /**未读消息数*/
    val mMsgUnReadBean: MutableLiveData<MsgUnReadBean> = MutableLiveData()

    /**
     * A failed load still posts null, so the page stops its refresh spinner.
     */
    fun getApiData() {
        launch {
            val response = withContext(Dispatchers.IO) { repo.getHotFeedbackList() }
            executeResponse(response, {
                dataList.value = response?.data
            }, {
                KLog.e("getApiData WanResponse fail")
                dataList.value = null
            })
        }
    }

    /**
     * Only a successful answer with data is posted; otherwise the red dot keeps its state.
     */
    fun getFeedBackState() {
        launch {
            val response = withContext(Dispatchers.IO) { repo.getMsgUnRead() }
            executeResponse(response, {
                response?.data?.let { mMsgUnReadBean.value = it }
            }, {
                KLog.e("getFeedBackState WanResponse fail")
            })
        }
    }
}
