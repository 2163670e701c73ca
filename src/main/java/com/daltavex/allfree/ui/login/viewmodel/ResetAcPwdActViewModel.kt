/*
 * Backs the reset-password screen: it sends a verification code and checks whether an account
 * exists, publishing results through LiveData. Each request sets isload to true, runs the
 * repository call on the IO dispatcher inside launch, then hands the response to executeResponse,
 * whose callbacks post it and clear isload. checkAccountData, accountType and accountCode are
 * filled by checkIsAccount for the screen to read later.
 */
package com.daltavex.allfree.ui.login.viewmodel

import androidx.lifecycle.MutableLiveData
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.CheckAccountBean
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.ui.login.AccountType
import com.daltavex.allfree.ui.login.repository.ResetAcPwdActRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ResetAcPwdActViewModel(val repository: ResetAcPwdActRepository) : BaseViewModel() {
    var isload = MutableLiveData<Boolean>()
    var codeData = MutableLiveData<WanResponse<String>>()
    var checkAccountData = MutableLiveData<WanResponse<CheckAccountBean>>()
    /**
     * Set only by checkIsAccount when the account exists, and never cleared, so a later "not
     * found" result leaves earlier values in place.
     */
    var accountType: AccountType? = null
    var accountCode: String? = null


    /**
     * 发送验证码
     * @param type String
     * @param target String
     */
    fun sendVCode(type: String, target: String) {
        isload.value = true
        launch {
            val response = withContext(Dispatchers.IO) {
                // Any type other than "mobile" or "email" yields a null response, which is still
                // passed to executeResponse.
                when (type) {
                    "mobile" -> {
                        repository.sendPhoneVCode(target, "")
                    }
                    "email" -> {
                        repository.sendEmialVCode(target)
                    }
                    else -> null
                }
            }
            // Both callbacks post the same response and clear isload, so observers of codeData
            // must inspect the response themselves to tell success from failure.
            response.executeResponse({
                codeData.value = response
                isload.value = false
            }, {
                codeData.value = response
                isload.value = false
            })
        }
    }

    /**
     * 验证账号是否存在
     * @param account String
     */
    fun checkIsAccount(account: String) {
        isload.value = true
        launch {
            val response = withContext(Dispatchers.IO) {
                repository.checkIsAccount(account)
            }
            response.executeResponse({
                // 数据为空直接返回
                if (response?.data == null) {
                    isload.value = false
                    return@executeResponse
                }
                checkAccountData.value = response
                if (response.data.ifexists) {
                    accountCode = response.data.code
                    // A type other than "mobile" or "email" leaves accountType at its previous
                    // value.
                    when (response.data.type) {
                        "mobile" -> accountType = AccountType.PHONE
                        "email" -> accountType = AccountType.EMAIL
                    }
                }
                isload.value = false
            }, {
                checkAccountData.value = response
                isload.value = false
            })

        }
    }
}
