/*
 * The same WanResponse<String?> capture as AddCommentToken, declared as its own class for Gson.
 */
package com.daltavex.allfree.ui.comment.helper

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.WanResponse

internal class DeleteCommentToken : TypeToken<WanResponse<String?>>()
