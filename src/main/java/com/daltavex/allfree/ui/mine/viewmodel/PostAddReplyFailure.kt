/*
 * Sets mAddReplyData to null, as a success with no data also would.
 */
package com.daltavex.allfree.ui.mine.viewmodel

suspend fun MyFeedBackViewModel.postAddReplyFailure() {
    mAddReplyData.value = null
}
