/*
 * Sends a verification request through the helper's repository on the IO dispatcher and reports
 * the returned bean through the success or fail callback.
 */
package com.daltavex.allfree.ui.comment.helper

import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.GetVerificationRequest
import com.daltavex.allfree.model.VerificationBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getVerification(
    helper: CommentHelper,
    request: GetVerificationRequest,
    success: (VerificationBean?) -> Unit,
    fail: () -> Unit
) {
    val response = withContext(Dispatchers.IO) {
        helper.repo.getVerification(request)
    }
    // Because data is read with ?., success may receive null.
    executeResponse(response, { success(response?.data) }, { fail() })
}
