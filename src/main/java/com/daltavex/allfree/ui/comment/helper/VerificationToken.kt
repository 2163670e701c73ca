/*
 * Records WanResponse<VerificationBean> at runtime so Gson resolves the type parameter as
 * VerificationBean.
 */
package com.daltavex.allfree.ui.comment.helper

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.VerificationBean
import com.daltavex.allfree.model.WanResponse

internal class VerificationToken : TypeToken<WanResponse<VerificationBean>>()
