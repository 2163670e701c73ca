/*
 * Stores the response's data in mAddReplyData; a null response or null data both give null.
 */
package com.daltavex.allfree.ui.mine.viewmodel

import com.daltavex.allfree.model.ResultBean
import com.daltavex.allfree.model.WanResponse

suspend fun MyFeedBackViewModel.postAddReplySuccess(wan: WanResponse<ResultBean?>?) {
    mAddReplyData.value = wan?.data
}
