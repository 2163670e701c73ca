/*
 * Failure path for posting support; it only invokes the given callback.
 */
package com.daltavex.allfree.ui.comment.helper

internal suspend fun postSupportFail(fail: () -> Unit) {
    fail()
}
