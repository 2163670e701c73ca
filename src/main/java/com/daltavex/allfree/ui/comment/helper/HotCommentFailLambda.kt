/*
 * Runs the fail callback held by the hot-comment request it wraps.
 */
package com.daltavex.allfree.ui.comment.helper

class HotCommentFailLambda(private val source: HotCommentLambda) {
    operator fun invoke() {
        source.fail.invoke()
    }
}
