/*
 * Gson TypeToken subclass that captures WanResponse of ReadTimeBean for runtime type lookup by
 * Gson.
 */
package com.daltavex.allfree.ui.account.repository

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.ReadTimeBean
import com.daltavex.allfree.model.WanResponse

class AccountRepositoryGetReadTimeInlinedDoResult2: TypeToken<WanResponse<out ReadTimeBean>>()
