/*
 * Gson type token for reading a plain, unwrapped ConfigBean.
 */
package com.daltavex.allfree.ui.login

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.ConfigBean

class ConfigDbTypeToken: TypeToken<ConfigBean>()
