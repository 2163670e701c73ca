/*
 * Gson TypeToken subclass that captures WanResponse of AccountBean for runtime type lookup by
 * Gson.
 */
package com.daltavex.allfree.ui.account.repository

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.AccountBean
import com.daltavex.allfree.model.WanResponse

class AccountRepositoryGetUserAccountDataInlinedDoResult2: TypeToken<WanResponse<out AccountBean>>()
