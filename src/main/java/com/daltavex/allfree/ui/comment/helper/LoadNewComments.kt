/*
 * Loads one page of a chapter's comments on the IO dispatcher, then passes the possibly null list
 * to success or calls fail.
 */
package com.daltavex.allfree.ui.comment.helper

import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.ComicDBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CommentHelper.loadNewComments(
    page: Int,
    pageSize: Int,
    comicId: String,
    chapterId: String,
    comicDBean: ComicDBean,
    fatherId: Int,
    success: (List<*>?) -> Unit,
    fail: () -> Unit
) {
    val response = withContext(Dispatchers.IO) {
        // Passing false here is all that sets this apart from loadWaterComments, which passes true
        // to the same repository call.
        repo.getApiNewComment(page, pageSize, comicId, chapterId, comicDBean, false, fatherId)
    }
    response.executeResponse({
        success(response?.data)
    }, {
        fail()
    })
}
