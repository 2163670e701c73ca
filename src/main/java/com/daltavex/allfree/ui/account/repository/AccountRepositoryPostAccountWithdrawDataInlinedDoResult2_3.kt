/*
 * Gson TypeToken subclass whose supertype records WanResponse of AccountWithdrawBean for
 * reflection at runtime by Gson.
 */
package com.daltavex.allfree.ui.account.repository

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.AccountWithdrawBean
import com.daltavex.allfree.model.WanResponse

class AccountRepositoryPostAccountWithdrawDataInlinedDoResult2_3: TypeToken<WanResponse<out AccountWithdrawBean>>()
