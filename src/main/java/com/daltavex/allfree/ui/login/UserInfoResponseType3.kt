/*
 * Subclass of TypeToken that preserves the WanResponse<UserBean> type for Gson.
 */
package com.daltavex.allfree.ui.login

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.model.WanResponse

class UserInfoResponseType3: TypeToken<WanResponse<UserBean>>()
