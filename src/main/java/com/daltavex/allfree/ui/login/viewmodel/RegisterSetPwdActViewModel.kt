/*
 * Sets a password, then fetches the user's profile, running each repository call on the IO
 * dispatcher and publishing the whole response through LiveData. The shared isload flag, raised by
 * setPwd, is cleared by setPwd's second callback or by login, so after setPwd's first callback it
 * stays true until login finishes.
 */
package com.daltavex.allfree.ui.login.viewmodel

import androidx.lifecycle.MutableLiveData
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.ui.login.repository.RegisterSetPwdActRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RegisterSetPwdActViewModel(val repository: RegisterSetPwdActRepository) : BaseViewModel() {
    var pwdResponse: MutableLiveData<WanResponse<String>> = MutableLiveData()

    var loginResponse: MutableLiveData<WanResponse<UserBean>> = MutableLiveData()

    /**
     * Loading flag shared by both requests; only setPwd sets it to true.
     */
    var isload: MutableLiveData<Boolean> = MutableLiveData()

    fun setPwd(pwd: String, token: String) {
        isload.value = true
        launch({
            val response = withContext(Dispatchers.IO) {
                repository.setPwd(pwd, token)
            }
            executeResponse(response, {
                // isload is left true here; only a later login call clears it.
                pwdResponse.value = response
            }, {
                pwdResponse.value = response
                isload.value = false
            })
        })
    }

    fun login(token: String) {
        launch({
            val response = withContext(Dispatchers.IO) {
                repository.getUserInfo(token)
            }
            executeResponse(response, {
                loginResponse.value = response
                isload.value = false
            }, {
                loginResponse.value = response
                isload.value = false
            })
        })
    }
}
