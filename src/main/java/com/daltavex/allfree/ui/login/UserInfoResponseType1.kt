/*
 * Gson type token keeping WanResponse<UserBean> generic for user-info parsing.
 */
package com.daltavex.allfree.ui.login

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.model.WanResponse

class UserInfoResponseType1: TypeToken<WanResponse<UserBean>>()
