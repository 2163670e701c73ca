/*
 * Wraps the comment API calls (listing, posting, deleting, liking, counts, detail, sensitive words
 * and verification) so that callers get results through callbacks instead of coroutines. Each
 * public method except onCleared starts a coroutine with the inherited launch and runs the
 * matching CommentActRepository call on the IO dispatcher. It then gives the response to
 * executeResponse, which chooses between the success and fail lambdas. The only state the calls
 * share is repo, and the shown code needs them in no particular order.
 */
package com.daltavex.allfree.ui.comment.helper

import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.ComicDBean
import com.daltavex.allfree.model.CommentBean
import com.daltavex.allfree.model.CommentDeleteRequest
import com.daltavex.allfree.model.CommentPublicRequest
import com.daltavex.allfree.model.EmptyBean
import com.daltavex.allfree.model.GetVerificationRequest
import com.daltavex.allfree.model.SensitiveWordBean
import com.daltavex.allfree.model.VerificationBean
import com.daltavex.allfree.model.VerifyRequest
import com.socks.library.KLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CommentHelper : BaseViewModel() {
    /**
     * One repository instance serves every request made by this helper.
     */
    val repo = CommentActRepository()

    /**
     * pageSize defaults to 20 and fatherId to 0, and both go to the repository unchanged, so
     * callers usually pass only page, ids and callbacks.
     */
    fun getApiHotComment(
        page: Int,
        pageSize: Int = 20,
        comicId: String,
        chapterId: String?,
        comicDBean: ComicDBean?,
        fatherId: Int = 0,
        success: (List<CommentBean>?) -> Unit,
        fail: () -> Unit
    ) {
        launch {
            // withContext keeps the repository call on the IO dispatcher and suspends until it
            // returns, so executeResponse only sees the finished response.
            val wan = withContext(Dispatchers.IO) {
                repo.getApiHotComment(page, pageSize, comicId, chapterId, comicDBean, fatherId)
            }
            executeResponse(wan, { success(wan?.data) }, { fail() })
        }
    }


    fun getApiNewComment(
        page: Int,
        pageSize: Int = 20,
        comicId: String,
        chapterId: String?,
        comicDBean: ComicDBean?,
        fatherId: Int = 0,
        success: (List<CommentBean>?) -> Unit,
        fail: () -> Unit
    ) {
        launch {
            val wan = withContext(Dispatchers.IO) {
                // The false flag is the only difference from getApiWaterComment, which calls the
                // same repository method with true.
                repo.getApiNewComment(page, pageSize, comicId, chapterId, comicDBean, false, fatherId)
            }
            executeResponse(wan, { success(wan?.data) }, { fail() })
        }
    }

    fun getApiWaterComment(
        page: Int,
        pageSize: Int = 20,
        comicId: String,
        chapterId: String?,
        comicDBean: ComicDBean?,
        fatherId: Int = 0,
        success: (List<CommentBean>?) -> Unit,
        fail: () -> Unit
    ) {
        launch {
            val wan = withContext(Dispatchers.IO) {
                // Passing true here selects the other listing from the same repository method that
                // getApiNewComment uses with false.
                repo.getApiNewComment(page, pageSize, comicId, chapterId, comicDBean, true, fatherId)
            }
            executeResponse(wan, { success(wan?.data) }, { fail() })
        }
    }

    fun postAddComment(
        request: CommentPublicRequest,
        success: (String) -> Unit,
        fail: (Int) -> Unit
    ) {
        launch {
            val wan = withContext(Dispatchers.IO) {
                repo.postAddComment(request)
            }
            // success runs only when data is non-null, so a successful response without data calls
            // neither lambda; fail receives the response status, or 0 when wan itself is null.
            executeResponse(wan, { wan?.data?.let(success) }, { fail(wan?.status ?: 0) })
        }
    }

    fun getCommentCount(
        comicId: String,
        chapterId: String?,
        success: (Long) -> Unit,
        fail: () -> Unit
    ) {
        launch {
            val wan = withContext(Dispatchers.IO) {
                repo.getCommentCount(comicId, chapterId)
            }
            // The count reaches success only when it is non-null, as in postAddComment.
            executeResponse(wan, { wan?.data?.let(success) }, { fail() })
        }

    }

    fun postDeleteComment(
        request: CommentDeleteRequest,
        success: (String) -> Unit,
        fail: () -> Unit
    ) {
        launch {
            val wan = withContext(Dispatchers.IO) {
                repo.postDeleteComment(request)
            }
            // As in postAddComment, a null data string means success is never called.
            executeResponse(wan, { wan?.data?.let(success) }, { fail() })
        }
    }

    fun postSupport(
        comment: CommentBean,
        success: (EmptyBean?) -> Unit,
        fail: () -> Unit
    ) {
        launch {
            val wan = withContext(Dispatchers.IO) {
                repo.postSupport(comment)
            }
            // Unlike the posting methods, success is called even when data is null, so callers
            // must accept a null EmptyBean.
            executeResponse(wan, { success(wan?.data) }, { fail() })
        }
    }

    fun getApiCommentDetail(
        commentId: String,
        success: (CommentBean?) -> Unit,
        fail: () -> Unit
    ) {
        launch {
            val wan = withContext(Dispatchers.IO) {
                repo.getApiCommentDetail(commentId)
            }
            executeResponse(wan, { success(wan?.data) }, { fail() })
        }
    }

    /**
     * Both the list and each of its entries may be null, so callers need to check at both levels.
     */
    fun getSensitiveWords(success: (List<SensitiveWordBean?>?) -> Unit, fail: () -> Unit) {
        launch {
            val wan = withContext(Dispatchers.IO) {
                repo.getSensitiveWords()
            }
            executeResponse(wan, { success(wan?.data) }, { fail() })
        }
    }

    fun getVerification(
        request: GetVerificationRequest,
        success: (VerificationBean?) -> Unit,
        fail: () -> Unit
    ) {
        launch {
            val wan = withContext(Dispatchers.IO) {
                repo.getVerification(request)
            }
            executeResponse(wan, { success(wan?.data) }, { fail() })
        }
    }

    fun doVerify(request: VerifyRequest, success: (String?) -> Unit, fail: () -> Unit) {
        launch {
            val wan =
                withContext(Dispatchers.IO) {
                    repo.doVerify(request)
                }
            // The returned string may be null when it reaches success.
            executeResponse(wan, { success(wan?.data) }, { fail() })
        }
    }

    /**
     * The super call keeps BaseViewModel's own teardown; the log line only records that the
     * ViewModel was cleared.
     */
    override fun onCleared() {
        super.onCleared()
        KLog.e("onCleared")
    }
}
