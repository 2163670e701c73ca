/*
 * Gson TypeToken subclass whose supertype records WanResponse of AccountScoreBean for reflection
 * at runtime.
 */
package com.daltavex.allfree.ui.account.repository

import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.model.AccountScoreBean
import com.daltavex.allfree.model.WanResponse

class AccountRepositoryGetAccountScoreDataInlinedDoResult3: TypeToken<WanResponse<out AccountScoreBean>>()
