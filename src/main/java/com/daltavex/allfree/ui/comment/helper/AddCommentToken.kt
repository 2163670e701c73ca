/*
 * Captures WanResponse<String?> as a runtime type so Gson can parse it.
 */
package com.daltavex.allfree.ui.comment.helper

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.WanResponse

internal class AddCommentToken : TypeToken<WanResponse<String?>>()
