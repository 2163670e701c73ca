/*
 * Uploads feedback as a suspend extension on MyFeedBackViewModel. It sets dataLoadView, runs the
 * repository token request on the IO dispatcher, then lets executeResponse route the result to the
 * success or failure handler.
 */
package com.daltavex.allfree.ui.mine.viewmodel

import com.daltavex.allfree.ext.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MyFeedBackViewModel.uploadFeedbackImageBlock(
    content: String,
    contact: String,
    phone: String,
    qq: String,
    typeStr: String,
    uploadFilePath: String
) {
    // This is set before the request starts, so observers see it while the IO call is pending.
    dataLoadView.value = 0
    val response = withContext(Dispatchers.IO) {
        repo.getFeedbackImageToken(content, contact, phone, qq, typeStr, uploadFilePath)
    }

    // The success handler receives the whole response, not just its data.
    executeResponse(
        response,
        {
            uploadFeedbackImageSuccess(response)
        },
        { uploadFeedbackImageFailure() }
    )
}
