/*
 * Forwards the request's six paging and target fields, in order, to the repository's hot-comment
 * call and returns its nullable response.
 */
package com.daltavex.allfree.ui.comment.helper

import com.daltavex.allfree.model.WanResponse

class HotCommentWanLambda(private val source: HotCommentLambda) {
    suspend operator fun invoke(): WanResponse<List<chapter_comment>>? = source.helper.repo.getApiHotComment(source.page, source.pageSize, source.comicId, source.chapterId, source.comicDBean, source.fatherId)
}
