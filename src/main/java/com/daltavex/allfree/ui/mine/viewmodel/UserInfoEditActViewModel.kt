package com.daltavex.allfree.ui.mine.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * Runs [successBlock] unless the response is missing or its status is false, in which case [errorBlock] runs.
 */
suspend fun dealResponse(
    response: UpdateResponse<out Any>?,
    successBlock: suspend CoroutineScope.() -> Unit,
    errorBlock: suspend CoroutineScope.() -> Unit
) {
    coroutineScope {
        // A null status counts as success; only an explicit false or a missing response runs
        // errorBlock.
        if (response != null && response.status != false) {
            successBlock()
        } else {
            errorBlock()
        }
    }
}
