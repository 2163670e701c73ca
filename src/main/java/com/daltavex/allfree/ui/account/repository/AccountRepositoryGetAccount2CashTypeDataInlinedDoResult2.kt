/*
 * Gson TypeToken subclass that captures WanResponse of an AccountScore2CashBean list for runtime
 * type lookup.
 */
package com.daltavex.allfree.ui.account.repository

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.AccountScore2CashBean
import com.daltavex.allfree.model.WanResponse

class AccountRepositoryGetAccount2CashTypeDataInlinedDoResult2: TypeToken<WanResponse<out List<AccountScore2CashBean>>>()
