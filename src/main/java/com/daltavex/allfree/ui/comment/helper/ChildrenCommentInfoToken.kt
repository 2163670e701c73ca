/*
 * Captures WanResponse<List<ChildrenCommentBean>> so Gson yields ChildrenCommentBean elements
 * rather than generic maps.
 */
package com.daltavex.allfree.ui.comment.helper

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.ChildrenCommentBean
import com.daltavex.allfree.model.WanResponse

internal class ChildrenCommentInfoToken : TypeToken<WanResponse<List<ChildrenCommentBean>>>()
