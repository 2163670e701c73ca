/*
 * Submits feedback with an optional image URL on the IO dispatcher, setting dataLoadView to 0
 * first, 1 on success with data, and 2 on failure.
 */
package com.daltavex.allfree.ui.mine.viewmodel

import com.daltavex.allfree.ext.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 用户发送的反馈信息（包含各种图片或者补充信息）
 */
suspend fun MyFeedBackViewModel.postSendFeedBackMsgBlock(
    content: String,
    contact: String,
    phone: String,
    qq: String,
    typeStr: String,
    imgUrl: String?
) {
    dataLoadView.value = 0
    val wan = withContext(Dispatchers.IO) {
        repo.postSendFeedBack(content, contact, phone, qq, typeStr, imgUrl)
    }
    executeResponse(wan, {
        mUserSendFeedBackMsg.value = wan?.status
        // A success with null data still stores the status but leaves dataLoadView at 0.
        if (wan?.data != null) {
            dataLoadView.value = 1
        }
    }, {
        dataLoadView.value = 2
    })
}
