/*
 * Sends barrage text for one page through repo on the IO dispatcher, then passes the response,
 * which may be null, to the callback on the calling coroutine's context.
 */
package com.daltavex.allfree.ui.reader.viewmodel

import com.daltavex.allfree.model.ReadBean
import com.daltavex.allfree.model.WanMsgResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ReaderPagerFragViewModel.sendBarrage(readBean: ReadBean, content: String, callback: (WanMsgResponse<String>?) -> Unit) {
    val wanMsgResponse = withContext(Dispatchers.IO) {
        repo.sendBarrage(readBean, content)
    }
    callback.invoke(wanMsgResponse)
}
