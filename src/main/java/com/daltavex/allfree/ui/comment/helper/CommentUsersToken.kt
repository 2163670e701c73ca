/*
 * Captures WanResponse<List<CommentUserBean>> for Gson, whose element type erasure would otherwise
 * lose.
 */
package com.daltavex.allfree.ui.comment.helper

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.CommentUserBean
import com.daltavex.allfree.model.WanResponse

internal class CommentUsersToken : TypeToken<WanResponse<List<CommentUserBean>>>()
