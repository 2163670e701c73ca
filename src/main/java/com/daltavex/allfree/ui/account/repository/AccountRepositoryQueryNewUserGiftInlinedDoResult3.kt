/*
 * Gson TypeToken subclass whose supertype records WanResponse of NewGiftInfoBean for reflection at
 * runtime.
 */
package com.daltavex.allfree.ui.account.repository

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.NewGiftInfoBean
import com.daltavex.allfree.model.WanResponse

class AccountRepositoryQueryNewUserGiftInlinedDoResult3: TypeToken<WanResponse<out NewGiftInfoBean>>()
