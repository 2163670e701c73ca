/*
 * Forwards the support request to the helper's repository and returns its possibly null response
 * unchanged.
 */
package com.daltavex.allfree.ui.comment.helper

import com.daltavex.allfree.model.CommentBean
import com.daltavex.allfree.model.EmptyBean
import com.daltavex.allfree.model.WanResponse

internal suspend fun CommentHelper.postSupportWan(comment: CommentBean): WanResponse<EmptyBean>? {
    return repo.postSupport(comment)
}
