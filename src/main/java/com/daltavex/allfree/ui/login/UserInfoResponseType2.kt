/*
 * Captures WanResponse<UserBean> at runtime so Gson can deserialize user information responses.
 */
package com.daltavex.allfree.ui.login

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.model.WanResponse

class UserInfoResponseType2: TypeToken<WanResponse<UserBean>>()
