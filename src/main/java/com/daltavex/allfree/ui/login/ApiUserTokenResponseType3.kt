/*
 * Subclassing TypeToken captures WanResponse<UserTokenBean> at runtime for Gson parsing.
 */
package com.daltavex.allfree.ui.login

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.UserTokenBean
import com.daltavex.allfree.model.WanResponse

class ApiUserTokenResponseType3: TypeToken<WanResponse<UserTokenBean>>()
