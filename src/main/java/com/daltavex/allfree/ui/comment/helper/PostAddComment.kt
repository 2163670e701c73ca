/*
 * Posts a public comment through the helper's repository off the main thread, then gives the
 * reply's message to the success callback or its status to the failure callback.
 */
package com.daltavex.allfree.ui.comment.helper

import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.CommentPublicRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PostAddComment(
    private val helper: CommentHelper,
    private val request: CommentPublicRequest,
    private val success: (String?) -> Unit,
    private val fail: (Int?) -> Unit
) {

    suspend fun execute() {
        val response = withContext(Dispatchers.IO) {
            helper.repo.postAddComment(request)
        }
        executeResponse(response, {
            success.invoke(response?.message)
        }, {
            // If the response is null, the failure callback receives a null status.
            fail.invoke(response?.status)
        })
    }

}
