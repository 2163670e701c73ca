/*
 * Captures the WanResponse<ConfigBean> type so Gson can rebuild the wrapped configuration.
 */
package com.daltavex.allfree.ui.login

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.ConfigBean
import com.daltavex.allfree.model.WanResponse

class ConfigResponseType2: TypeToken<WanResponse<ConfigBean>>()
