/*
 * Loads one page of a chapter's comments with the repository flag set to true and is otherwise the
 * same as loadNewComments.
 */
package com.daltavex.allfree.ui.comment.helper

import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.ComicDBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CommentHelper.loadWaterComments(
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
        // withContext returns the result after switching back, so executeResponse and both
        // callbacks run on the caller's dispatcher.
        repo.getApiNewComment(page, pageSize, comicId, chapterId, comicDBean, true, fatherId)
    }
    response.executeResponse({
        success(response?.data)
    }, {
        fail()
    })
}
