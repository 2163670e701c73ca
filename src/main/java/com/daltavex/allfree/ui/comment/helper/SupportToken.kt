/*
 * Captures WanResponse<EmptyBean> so Gson resolves the type parameter as EmptyBean.
 */
package com.daltavex.allfree.ui.comment.helper

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.EmptyBean
import com.daltavex.allfree.model.WanResponse

internal class SupportToken : TypeToken<WanResponse<EmptyBean>>()
