/*
 * Type token letting Gson deserialize WanResponse<ConfigBean> without losing its generic argument.
 */
package com.daltavex.allfree.ui.login

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.ConfigBean
import com.daltavex.allfree.model.WanResponse

class ConfigResponseType3: TypeToken<WanResponse<ConfigBean>>()
