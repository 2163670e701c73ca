/*
 * Runs one newest-comment page load. This object holds the paging, comic and chapter parameters
 * plus both callbacks. A wan helper makes the repository call on the IO dispatcher.
 * executeResponse then chooses the success or fail helper, and each helper calls back into this
 * object.
 */
package com.daltavex.allfree.ui.comment.helper

import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.ComicDBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NewCommentLambda(val helper: CommentHelper,
                       val page: Int,
                       val pageSize: Int,
                       val comicId: String,
                       val chapterId: String,
                       val comicDBean: ComicDBean?,
                       val fatherId: Int,
                       val success: (dataList: List<chapter_comment>?) -> Unit,
                       val fail: () -> Unit) {
    // Loads the newest comments on the IO dispatcher, then reports success or failure.
    suspend operator fun invoke() {
        // withContext resumes on the caller's dispatcher, so the callbacks chosen below run there
        // and not on IO.
        val wan = withContext(Dispatchers.IO) { NewCommentWanLambda(this@NewCommentLambda).invoke() }
        // The first block is the success branch and may pass null data.
        wan.executeResponse(
            { NewCommentSuccessLambda(this@NewCommentLambda, wan).invoke() },
            { NewCommentFailLambda(this@NewCommentLambda).invoke() }
        )
    }
}
