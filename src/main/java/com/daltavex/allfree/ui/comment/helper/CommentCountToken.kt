/*
 * Records WanResponse<Long> so Gson reads the wrapped number as Long, not Double.
 */
package com.daltavex.allfree.ui.comment.helper

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.WanResponse

internal class CommentCountToken : TypeToken<WanResponse<Long>>()
