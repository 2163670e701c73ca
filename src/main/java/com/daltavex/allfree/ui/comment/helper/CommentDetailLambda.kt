/*
 * Fetches a comment's detail by id through the helper's repository, then passes the outcome to the
 * caller's success or fail callback.
 */
package com.daltavex.allfree.ui.comment.helper

import com.daltavex.allfree.ext.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CommentDetailLambda(val helper: CommentHelper,
                          val commentId: String,
                          val success: (commentDetail: chapter_comment_detail?) -> Unit,
                          val fail: () -> Unit) {
    // Loads the comment detail on the IO dispatcher, then reports success or failure.
    suspend operator fun invoke() {
        val wan = withContext(Dispatchers.IO) { helper.repo.getApiCommentDetail(commentId) }
        // The success branch may pass null, because both the response and its data are read
        // null-safely.
        wan.executeResponse(
            { success.invoke(wan?.data) },
            { fail.invoke() }
        )
    }
}
