/*
 * Backs the feedback screens with one shared repository. Each public call starts a coroutine
 * through launch and publishes its outcome into a LiveData field for observers. The detail and
 * reply-list loaders first set the load view to loading and run the repository call on
 * Dispatchers.IO. They then pass the response to executeResponse with two lambdas: one stores the
 * data, the other sets the error state.
 */
package com.daltavex.allfree.ui.mine.viewmodel

import androidx.lifecycle.MutableLiveData

import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.MyFeedbackDetailMuchItemBean
import com.daltavex.allfree.model.ResultBean
import com.daltavex.allfree.model.UpImageAuthMoreBean
import com.daltavex.allfree.model.UserFeedBackMeBean
import com.daltavex.allfree.ui.mine.repository.MyFeedBackRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MyFeedBackViewModel(val repo: MyFeedBackRepository) : BaseViewModel() {

    val mUserFeedBackList = MutableLiveData<List<UserFeedBackMeBean>>()

    val mUpImageAuthMoreBean = MutableLiveData<UpImageAuthMoreBean>()

    val mUserFeedBackDetailData = MutableLiveData<UserFeedBackMeBean>()

    val mUserFeedBackReplyList = MutableLiveData<List<MyFeedbackDetailMuchItemBean>>()

    val mAddReplyData = MutableLiveData<ResultBean>()

    val mUserSendFeedBackMsg = MutableLiveData<Int>()

    fun getMyFeedBack() {
        launch { myFeedBackLoad() }
    }


    /**
     * Takes the same contact fields as postSendFeedBackMsg plus a local file path, where that
     * method takes an optional image URL instead.
     */
    fun uploadFeedbackImage(
        content: String,
        contact: String,
        phone: String,
        qq: String,
        typeStr: String,
        uploadFilePath: String
    ) {
        launch { uploadFeedbackImageBlock(content, contact, phone, qq, typeStr, uploadFilePath) }
    }

    fun getFeedbackDetailInfo(feedbackId: String) {
        launch {
            // 0 = loading, 2 = error
            getDataLoadView().value = 0
            // Only the repository call is moved to the IO dispatcher; the LiveData assignments
            // below run back in the context launch started.
            val result = withContext(Dispatchers.IO) {
                repo.getFeedbackInfo(feedbackId)
            }
            executeResponse(result, {
                // On success only mUserFeedBackDetailData changes; the load view is not set to the
                // loaded state here.
                mUserFeedBackDetailData.value = result?.data
            }, {
                getDataLoadView().value = 2
            })
        }
    }

    fun getFeedbackReplyListInfo(feedbackId: String) {
        launch {
            // 0 = loading, 1 = loaded, 2 = error
            getDataLoadView().value = 0
            val result = withContext(Dispatchers.IO) {
                repo.getFeedbackDetailReplyListData(feedbackId)
            }
            executeResponse(result, {
                // The list is published even when result or its data is null, so observers can
                // receive null, while state 1 is set only when both are present.
                mUserFeedBackReplyList.value = result?.data
                if (result != null && result.data != null) {
                    getDataLoadView().value = 1
                }
            }, {
                getDataLoadView().value = 2
            })
        }
    }


    fun postAddReply(feedbackId: String, content: String) {
        launch { postAddReplyBlock(feedbackId, content) }
    }


    fun postSendFeedBackMsg(
        content: String,
        contact: String,
        phone: String,
        qq: String,
        typeStr: String,
        imgUrl: String?
    ) {
        // A null imgUrl is forwarded unchanged.
        launch { postSendFeedBackMsgBlock(content, contact, phone, qq, typeStr, imgUrl) }
    }
}
