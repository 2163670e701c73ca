/*
 * Runs the fail callback held by the newest-comment request it wraps.
 */
package com.daltavex.allfree.ui.comment.helper

class NewCommentFailLambda(private val source: NewCommentLambda) {
    operator fun invoke() {
        source.fail.invoke()
    }
}
