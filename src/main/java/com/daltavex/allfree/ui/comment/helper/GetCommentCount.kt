/*
 * Loads a comment count for a comic and chapter on the IO dispatcher and reports it through the
 * success or fail callback.
 */
package com.daltavex.allfree.ui.comment.helper

import com.daltavex.allfree.ext.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getCommentCount(
    helper: CommentHelper,
    comicId: String, chapterId: String,
    success: (Long?) -> Unit,
    fail: () -> Unit
) {
    // executeResponse runs only after withContext returns, back on the caller's context.
    val response = withContext(Dispatchers.IO) {
        helper.repo.getCommentCount(comicId, chapterId)
    }
    executeResponse(response, { success(response?.data) }, { fail() })
}
