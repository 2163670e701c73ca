/*
 * A callback that does nothing when invoked and returns Unit.
 */
package com.daltavex.allfree.ui.reader

object SetComicCommentCountCallback : () -> Unit {

    override fun invoke() {
    }
}
