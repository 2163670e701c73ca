/*
 * Fetches a chapter's comment count on the IO dispatcher and reports it through a success or fail
 * callback.
 */
package com.daltavex.allfree.ui.comment.helper

import com.daltavex.allfree.ext.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CommentHelper.loadCommentCount(
    comicId: String,
    chapterId: String,
    success: (Long) -> Unit,
    fail: () -> Unit
) {
    val response = withContext(Dispatchers.IO) {
        repo.getCommentCount(comicId, chapterId)
    }
    response.executeResponse({
        // If the response or its data is null, success receives 0L.
        success(response?.data ?: 0L)
    }, {
        fail()
    })
}
