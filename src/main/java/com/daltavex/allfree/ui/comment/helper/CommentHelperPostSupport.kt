/*
 * Posts support for a comment on the IO dispatcher, then hands the response to the caller's
 * success or fail callback.
 */
package com.daltavex.allfree.ui.comment.helper

import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.CommentBean
import com.daltavex.allfree.model.EmptyBean
import com.daltavex.allfree.model.WanResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CommentHelper.postSupport(
    comment: CommentBean,
    success: (WanResponse<EmptyBean>?) -> Unit,
    fail: () -> Unit
) {
    val result = withContext(Dispatchers.IO) { postSupportWan(comment) }
    // The success callback receives the whole response object.
    result.executeResponse({ success(result) }, { postSupportFail(fail) })
}
