/*
 * Keeps the nested generic type WanResponse<List<CommentBean>> at runtime so Gson can build typed
 * lists.
 */
package com.daltavex.allfree.ui.comment.helper

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.CommentBean
import com.daltavex.allfree.model.WanResponse

internal class ApiCommentDetailToken : TypeToken<WanResponse<List<CommentBean>>>()
