/*
 * Verifies an invite code and, when the server returns a token, loads the matching user and
 * publishes it. verifyinviteCode runs the repository call on the IO dispatcher, then passes the
 * returned data string to getUserInfo. dataLoadView goes to 0 when verification starts, 1 once the
 * user arrives, and 2 on an empty result or failure, with any server message toasted.
 */
package com.daltavex.allfree.ui.login.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.ui.login.repository.ICodeActRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ICodeActViewModel(val repo: ICodeActRepository) : BaseViewModel() {
    /**
     * Set only after both requests succeed; it is left untouched otherwise.
     */
    var userData: MutableLiveData<UserBean> = MutableLiveData()

    fun verifyinviteCode(token:String,code: String ,type:String,openid:String) {
        dataLoadView.value = 0
        launch {
            val response =
                withContext(Dispatchers.IO) {
                    repo.verifyinviteCode(token,code,type,openid)
                }
            executeResponse(response, {
                // the returned data is the token used to load the user info
                if (!TextUtils.isEmpty(response?.data)) {
                    // dataLoadView stays at 0 here until getUserInfo finishes, so the loading
                    // state spans both requests.
                    getUserInfo(response?.data!!)
                } else {
                    dataLoadView.value = 2
                    if (!TextUtils.isEmpty(response?.message)) {
                        toast(response?.message)
                    }
                }
            }, {
                dataLoadView.value = 2
                if (!TextUtils.isEmpty(response?.message)) {
                    toast(response?.message)
                }
            })
        }
    }

    /**
     * Unlike verifyinviteCode, this never sets dataLoadView to 0, so a direct call shows no
     * loading state.
     */
    fun getUserInfo(token: String) {
        launch {
            val response =
                withContext(Dispatchers.IO) {
                    repo.getApiUserInfo(token, "验证码")
                }
            executeResponse(response, {
                if (response?.data != null) {
                    dataLoadView.value = 1
                    userData.value = response?.data
                }else{
                    dataLoadView.value = 2
                    if (!TextUtils.isEmpty(response?.message)) {
                        toast(response?.message)
                    }
                }
            }, {
                // The second lambda handles failure the same way as a null data result.
                dataLoadView.value = 2
                if (!TextUtils.isEmpty(response?.message)) {
                    toast(response?.message)
                }
            })
        }
    }
}
