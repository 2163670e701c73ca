/*
 * Resets dataLoadView to 0, fetches one feedback's reply list on the IO dispatcher, and passes the
 * response to executeResponse with success and failure callbacks.
 */
package com.daltavex.allfree.ui.mine.viewmodel

import com.daltavex.allfree.ext.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MyFeedBackViewModel.feedbackReplyListInfoLoad(feedbackId: String) {
    dataLoadView.value = 0
    val response = withContext(Dispatchers.IO) {
        repo.getFeedbackDetailReplyListData(feedbackId)
    }
    executeResponse(
        response, { feedbackReplyListSuccess(response) },
        { feedbackReplyListFailure() })
}
