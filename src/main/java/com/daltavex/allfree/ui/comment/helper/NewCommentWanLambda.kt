/*
 * Forwards the newest-comment request's fields to the repository's new-comment call and returns
 * its nullable response.
 */
package com.daltavex.allfree.ui.comment.helper

import com.daltavex.allfree.model.WanResponse

class NewCommentWanLambda(private val source: NewCommentLambda) {
    /**
     * A fixed false is passed between comicDBean and fatherId.
     */
    suspend operator fun invoke(): WanResponse<List<chapter_comment>>? = source.helper.repo.getApiNewComment(source.page, source.pageSize, source.comicId, source.chapterId, source.comicDBean, false, source.fatherId)
}
