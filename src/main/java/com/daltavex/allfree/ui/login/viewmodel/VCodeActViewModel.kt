/*
 * Runs a verification-code login flow: it sends an SMS code to a phone, checks an entered code,
 * exchanges a platform token for a user token and loads the user's info. Each method does its
 * repository call on the IO dispatcher, then resumes in the launched coroutine to post results to
 * LiveData and set dataLoadView. getApiUserToken sets state 0 but never state 1, so that loading
 * state stays until a later call such as getUserInfo changes it.
 */
package com.daltavex.allfree.ui.login.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.daltavex.allfree.R
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.model.ImageCode
import com.daltavex.allfree.model.ResultBean
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.model.UserTokenBean
import com.daltavex.allfree.ui.login.repository.VCodeActRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VCodeActViewModel(val repo: VCodeActRepository) : BaseViewModel() {

    val userTokenData = MutableLiveData<UserTokenBean>()
    var userData: MutableLiveData<UserBean> = MutableLiveData()
    var phoneCodeData: MutableLiveData<ResultBean> = MutableLiveData()
    var validateCodeData: MutableLiveData<ResultBean> = MutableLiveData()
    /**
     * Set by sendPhoneCode once the phone passes the empty check, before the request runs, so it
     * keeps the number even when sending fails.
     */
    var curPhone: String? = null //当前输入状态的电话号码

    // dataLoadView states: 0 = loading, 1 = success, 2 = error
    fun getApiUserToken(platform: String, token: String) {
        dataLoadView.value = 0
        launch {
            val wan = withContext(Dispatchers.IO) {
                repo.getApiUserToken(platform, token)
            }
            executeResponse(wan, {
                val data = wan?.data
                if (null != data) {
                    // The returned token bean is marked with fixed login-type values and the token
                    // that was passed in before it is posted.
                    wan?.data?.login_type = "mkxq"
                    wan?.data?.local_login_type = "验证码"
                    wan?.data?.loacl_authorization_token = token
                    userTokenData.value = wan?.data
                } else {
                    dataLoadView.value = 2
                    if (!TextUtils.isEmpty(wan?.message)) {
                        toast(wan?.message)
                    }
                }
            }, {
                dataLoadView.value = 2
                if (!TextUtils.isEmpty(wan?.message)) {
                    toast(wan?.message)
                }
            })
        }
    }

    /**
     * Does not set state 0 first; the shown state only changes once the response arrives.
     */
    fun getUserInfo(token: String) {
        launch {
            val wan = withContext(Dispatchers.IO) {
                repo.getApiUserInfo(token, "验证码")
            }
            executeResponse(wan, {
                val data = wan?.data
                if (null != data) {
                    dataLoadView.value = 1
                    userData.value = wan?.data
                } else {
                    dataLoadView.value = 2
                    if (!TextUtils.isEmpty(wan?.message)) {
                        toast(wan?.message)
                    }
                }
            }, {
                dataLoadView.value = 2
                if (!TextUtils.isEmpty(wan?.message)) {
                    toast(wan?.message)
                }
            })
        }
    }

    fun sendPhoneCode(
        phone: String?,
        imageCode: ImageCode? = null,
        countryCode: String = ""
    ) {
        if (TextUtils.isEmpty(phone)) {
            toast(R.string.msg_input_tel)
            return
        }
        curPhone = phone
        dataLoadView.value = 0
        launch {
            val bean = withContext(Dispatchers.IO) {
                // The non-null assertion holds because TextUtils.isEmpty returns true for null,
                // which returns early above.
                repo.sendPhoneCode(phone!!, imageCode, countryCode)
            }
            // A null result is the only failure case here and is reported as a network error.
            if (null != bean) {
                dataLoadView.value = 1
                phoneCodeData.value = bean
            } else {
                dataLoadView.value = 2
                toast(R.string.msg_network_error)
            }
        }
    }

    fun validatePhoneCode(phone: String, vcode: String) {
        dataLoadView.value = 0
        launch {
            val bean = withContext(Dispatchers.IO) {
                repo.validateCode(phone, vcode)
            }
            // Posts the result as is, null included, and leaves dataLoadView at 0, so observers
            // must handle a null value and clear the loading state themselves.
            validateCodeData.value = bean
        }
    }
}
