/*
 * Gson type token keeping WanResponse<ConfigBean> generic information for response parsing.
 */
package com.daltavex.allfree.ui.login

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.ConfigBean
import com.daltavex.allfree.model.WanResponse

class ConfigResponseType1: TypeToken<WanResponse<ConfigBean>>()
