/*
 * Gson type token for parsing WanResponse<UserTokenBean> with its generic type kept.
 */
package com.daltavex.allfree.ui.login

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.UserTokenBean
import com.daltavex.allfree.model.WanResponse

class ApiUserTokenResponseType1: TypeToken<WanResponse<UserTokenBean>>()
