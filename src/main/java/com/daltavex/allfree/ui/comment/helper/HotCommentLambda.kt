/*
 * Runs one hot-comment page load. The request parameters and both callbacks live on this object. A
 * wan helper makes the repository call on the IO dispatcher. executeResponse then picks the
 * success or fail helper, and each helper reads this object's callbacks back.
 */
package com.daltavex.allfree.ui.comment.helper

import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.ComicDBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HotCommentLambda(val helper: CommentHelper,
                       val page: Int,
                       val pageSize: Int,
                       val comicId: String,
                       val chapterId: String,
                       val comicDBean: ComicDBean?,
                       val fatherId: Int,
                       val success: (dataList: List<chapter_comment>?) -> Unit,
                       val fail: () -> Unit) {
    // Loads the hot comments on the IO dispatcher, then reports success or failure.
    suspend operator fun invoke() {
        // withContext returns to the caller's dispatcher, so both callbacks run outside IO.
        val wan = withContext(Dispatchers.IO) { HotCommentWanLambda(this@HotCommentLambda).invoke() }
        // The first block is the success branch, the second the failure branch.
        wan.executeResponse(
            { HotCommentSuccessLambda(this@HotCommentLambda, wan).invoke() },
            { HotCommentFailLambda(this@HotCommentLambda).invoke() }
        )
    }
}
