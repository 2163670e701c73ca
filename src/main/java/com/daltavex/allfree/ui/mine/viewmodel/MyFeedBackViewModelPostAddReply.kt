/*
 * Posts an added reply to a feedback entry on the IO dispatcher, then passes the response to
 * executeResponse with the view model's success and failure handlers.
 */
package com.daltavex.allfree.ui.mine.viewmodel

import com.daltavex.allfree.ext.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

//追加留言回复
suspend fun MyFeedBackViewModel.postAddReplyBlock(feedbackId: String, content: String) {
    val wan = withContext(Dispatchers.IO) {
        repo.postAddReply(feedbackId, content)
    }
    executeResponse(wan, {
        postAddReplySuccess(wan)
    }, {
        postAddReplyFailure()
    })
}
