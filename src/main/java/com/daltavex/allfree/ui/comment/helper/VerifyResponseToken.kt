/*
 * Another WanResponse<String?> capture for Gson, matching AddCommentToken and DeleteCommentToken.
 */
package com.daltavex.allfree.ui.comment.helper

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.WanResponse

internal class VerifyResponseToken : TypeToken<WanResponse<String?>>()
