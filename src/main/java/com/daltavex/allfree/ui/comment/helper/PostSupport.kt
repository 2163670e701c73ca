package com.daltavex.allfree.ui.comment.helper

import com.daltavex.allfree.model.CommentBean
import com.daltavex.allfree.model.EmptyBean

/**
 * One like ("送花") request for a comment with its callbacks; PostSupportSuccess hands the answer,
 * which carries no payload, to [success].
 */
class PostSupport(
    val comment: CommentBean,
    val success: (EmptyBean?) -> Unit,
    val fail: () -> Unit
) {
    operator fun invoke(helper: CommentHelper) {
        helper.postSupport(comment, success, fail)
    }
}
