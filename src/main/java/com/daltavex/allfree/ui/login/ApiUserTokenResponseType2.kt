/*
 * A Gson type token that keeps the full WanResponse<UserTokenBean> type for deserialization.
 */
package com.daltavex.allfree.ui.login

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.UserTokenBean
import com.daltavex.allfree.model.WanResponse

class ApiUserTokenResponseType2: TypeToken<WanResponse<UserTokenBean>>()
