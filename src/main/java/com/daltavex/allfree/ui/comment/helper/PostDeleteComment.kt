/*
 * Deletes a comment through the helper's repository on the IO dispatcher, then passes the reply's
 * data to the success callback or calls the failure callback.
 */
package com.daltavex.allfree.ui.comment.helper

import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.CommentDeleteRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PostDeleteComment(
    private val helper: CommentHelper,
    private val request: CommentDeleteRequest,
    private val success: (String?) -> Unit,
    private val fail: () -> Unit
) {

    suspend fun execute() {
        val response = withContext(Dispatchers.IO) {
            helper.repo.postDeleteComment(request)
        }
        executeResponse(response, {
            success.invoke(response?.data)
        }, {
            // No status or message is passed on failure, so callers cannot tell why the delete
            // failed.
            fail.invoke()
        })
    }

}
