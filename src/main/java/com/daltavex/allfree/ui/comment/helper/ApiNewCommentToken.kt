/*
 * Gives Gson the type WanResponse<List<CommentBean>>, which erasure would otherwise drop, matching
 * ApiHotCommentToken.
 */
package com.daltavex.allfree.ui.comment.helper

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.CommentBean
import com.daltavex.allfree.model.WanResponse

internal class ApiNewCommentToken : TypeToken<WanResponse<List<CommentBean>>>()
