/*
 * Hands the response's data, or null when the response is null, to the request's success callback.
 */
package com.daltavex.allfree.ui.comment.helper

import com.daltavex.allfree.model.WanResponse

class NewCommentSuccessLambda(private val source: NewCommentLambda,
                              private val wan: WanResponse<List<chapter_comment>>?) {
    operator fun invoke() {
        source.success.invoke(wan?.data)
    }
}
