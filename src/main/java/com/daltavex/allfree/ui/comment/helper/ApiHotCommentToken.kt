/*
 * Subclassing TypeToken records WanResponse<List<CommentBean>> for Gson, the same type as
 * ApiCommentDetailToken.
 */
package com.daltavex.allfree.ui.comment.helper

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.CommentBean
import com.daltavex.allfree.model.WanResponse

internal class ApiHotCommentToken : TypeToken<WanResponse<List<CommentBean>>>()
