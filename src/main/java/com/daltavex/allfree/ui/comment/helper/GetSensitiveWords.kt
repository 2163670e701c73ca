/*
 * Loads the sensitive-word list from the helper's repository on the IO dispatcher, then hands it
 * to success, where it may be null, or calls fail.
 */
package com.daltavex.allfree.ui.comment.helper

import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.SensitiveWordBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getSensitiveWords(
    helper: CommentHelper,
    success: (List<SensitiveWordBean>?) -> Unit,
    fail: () -> Unit
) {
    val response = withContext(Dispatchers.IO) {
        helper.repo.getSensitiveWords()
    }
    executeResponse(response, { success(response?.data) }, { fail() })
}
