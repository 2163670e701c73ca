/*
 * Runs the login screen's network calls: it exchanges a third-party platform token for an app user
 * token, loads the user's info and requests a phone verification code. Each call runs its
 * repository request on the IO dispatcher inside launch, then publishes the result through
 * LiveData and reports progress through dataLoadView. Failures show the server message as a toast
 * when one is present.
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
import com.daltavex.allfree.ui.login.repository.LoginActRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginActViewModel(val repo: LoginActRepository) : BaseViewModel() {


    val userTokenData = MutableLiveData<UserTokenBean>()
    var userData = MutableLiveData<UserBean>()
    var phoneCodeData = MutableLiveData<ResultBean>()
    /**
     * Holds the phone passed to sendPhoneCode; it is set before the request is made, so it keeps
     * the value even if the request fails.
     */
    var curPhone:String? = null;

    // dataLoadView states: 0 = loading, 1 = success, 2 = failure
    fun getApiUserToken(platform: String, token: String) {
        dataLoadView.value = 0
        launch {
            val result = withContext(Dispatchers.IO) {
                repo.getApiUserToken(platform, token)
            }
            executeResponse(result, {
                val userTokenBean = result?.data
                if (userTokenBean != null) {
                    // Each known platform gets its own display label; any other platform leaves
                    // local_login_type unchanged.
                    if (platform.equals("weixin")) {
                        userTokenBean.local_login_type = "微信"
                    }
                    else if (platform.equals("qq")) {
                        userTokenBean.local_login_type = "QQ"
                    }
                    else if (platform.equals("sina")) {
                        userTokenBean.local_login_type = "微博"
                    }
                    // The platform token and platform name are put on the bean before it is
                    // published, so observers get them together with the server data.
                    userTokenBean.loacl_authorization_token = token;
                    userTokenBean.login_type = platform;
                    // Success here does not set dataLoadView to 1, so it stays at 0 until
                    // getUserInfo finishes or a failure sets it to 2.
                    userTokenData.value =
                        userTokenBean;
                } else {
                    dataLoadView.value = 2
                    if (!TextUtils.isEmpty(result?.message))
                        toast(result?.message)
                }
            }, {
                dataLoadView.value = 2
                if (!TextUtils.isEmpty(result?.message))
                    toast(result?.message)
            })
        }
    }

    fun getUserInfo(token: String, login_type: String?) {
        launch {
            val result = withContext(Dispatchers.IO) {
                // A null login_type is sent as an empty string.
                repo.getApiUserInfo(token, login_type ?: "")
            }
            executeResponse(result, {
                val data = result?.data
                if (data != null) {
                    dataLoadView.value = 1
                    userData.value = result?.data;
                } else {
                    dataLoadView.value = 2
                    if (!TextUtils.isEmpty(result?.message))
                        toast(result?.message)
                }
            }, {
                dataLoadView.value = 2
                if (!TextUtils.isEmpty(result?.message))
                    toast(result?.message)
            })
        }
    }

    fun sendPhoneCode(
        phone: String?,
        imageCode: ImageCode? = null,
        countryCode: String = ""
    ) {
        // A null or empty phone shows a toast and returns before any state changes, which is why
        // phone!! below cannot be null.
        if (TextUtils.isEmpty(phone)) {
            toast(R.string.msg_input_tel)
            return
        }
        curPhone = phone;
        dataLoadView.value = 0
        launch {
            val result = withContext(Dispatchers.IO) {
                repo.sendPhoneCode(phone!!, imageCode, countryCode)
            }
            // Any non-null ResultBean counts as success and is published without being inspected;
            // only a null result is treated as a network error.
            if (result != null) {
                dataLoadView.value = 1
                phoneCodeData.value = result
            } else {
                dataLoadView.value = 2
                toast(R.string.msg_network_error)
            }
        }
    }
}
