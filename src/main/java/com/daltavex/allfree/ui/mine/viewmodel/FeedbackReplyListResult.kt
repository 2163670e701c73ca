package com.daltavex.allfree.ui.mine.viewmodel

import com.daltavex.allfree.model.MyFeedbackDetailMuchItemBean
import com.daltavex.allfree.model.WanResponse

//保存回复列表
fun MyFeedBackViewModel.feedbackReplyListSuccess(wan: WanResponse<List<MyFeedbackDetailMuchItemBean>?>?) {
    // The list is published even when null; the loaded state needs data, as in the other loads.
    mUserFeedBackReplyList.value = wan?.data
    if (wan?.data != null) {
        dataLoadView.value = 1
    }
}

fun MyFeedBackViewModel.feedbackReplyListFailure() {
    dataLoadView.value = 2
}
