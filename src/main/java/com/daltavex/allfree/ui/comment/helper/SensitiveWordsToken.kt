/*
 * Lets Gson deserialize a WanResponse holding a SensitiveWordBean list through the captured
 * generic type.
 */
package com.daltavex.allfree.ui.comment.helper

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.SensitiveWordBean
import com.daltavex.allfree.model.WanResponse

internal class SensitiveWordsToken : TypeToken<WanResponse<List<SensitiveWordBean>>>()
