/*
 * Drives the registration screen: it sends a verification code by phone or email, loads the phone
 * area-code list and checks whether an account already exists. Each request sets isload to true,
 * runs the repository call on the IO dispatcher, then stores the response in its LiveData and sets
 * isload back to false. This happens whether executeResponse takes the success or the failure
 * branch. The selected area and the fixed-area flag start as Korea when the ViewModel is built,
 * and the phone code request reads that selection.
 */
package com.daltavex.allfree.ui.login.viewmodel

import androidx.lifecycle.MutableLiveData
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.AreaCodeBean
import com.daltavex.allfree.model.CheckAccountBean
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.ui.login.repository.RegisterActRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RegisterActViewModel(val repository: RegisterActRepository) : BaseViewModel() {

    //vcode
    var codeData = MutableLiveData<WanResponse<String>>()

    //加载状态
    var isload = MutableLiveData<Boolean>()

    //是否已注册账号
    var checkAccountData = MutableLiveData<WanResponse<CheckAccountBean>>()

    //区号列表
    var areaData = MutableLiveData<WanResponse<ArrayList<AreaCodeBean>>>()

    //当前选择的区号
    var areaSelected = MutableLiveData<AreaCodeBean>()

    //是否是固定的区号(韩国)
    var isFixArea = MutableLiveData<Boolean>()

    init {
        // Sets a non-null default, because sendVCode reads areaSelected.value!! when it sends a
        // phone code.
        areaSelected.value = AreaCodeBean("KR", App.INSTANCE.getString(R.string.area_code_ko), "82")
        isFixArea.value = true
    }

    /**
     * 发送注册验证码
     */
    fun sendPhoneVCode(phone: String) {
        // Hyphens are removed only in fixed-area mode, so "010-1234-5678" becomes "01012345678";
        // otherwise the input is sent unchanged.
        var number: String = if (isFixArea.value == true) phone.replace("-", "") else phone
        sendVCode("phone", number)
    }

    fun sendEmialVCode(email: String) {
        sendVCode("email", email)
    }

    private fun sendVCode(type: String, target: String) {
        isload.value = true
        launch {
            val wan = withContext(Dispatchers.IO) {
                // An unknown type gives a null response, which is still passed to executeResponse.
                when (type) {
                    "email" -> repository.sendEmialVCode(target)
                    "phone" -> repository.sendPhoneVCode(target, areaSelected.value!!.countryCode)
                    else -> null
                }
            }
            // Both branches store the same response, so observers of codeData get it on success or
            // failure and check the result themselves.
            executeResponse(wan, {
                codeData.value = wan
                isload.value = false
            }, {
                codeData.value = wan
                isload.value = false
            })
        }
    }

    /**
     * 获取区号
     */
    fun getPhoneAreaCode() {
        isload.value = true
        launch {
            val wan = withContext(Dispatchers.IO) { repository.getPhoneAreaCode() }
            executeResponse(wan, {
                if (wan?.data != null) {
                    // stops at the first match, the list is modified while iterating
                    run breaking@{
                        // With KR at index 3, China (+86) is inserted at index 4. If no KR entry
                        // is found, the list is left unchanged.
                        wan.data.forEachIndexed { index, areaCodeBean ->
                            if ("KR" == areaCodeBean.countryCode) {
                                //将中国+86添加在韩国+82后
                                (wan.data as ArrayList).add(index + 1, AreaCodeBean("CN", App.INSTANCE.getString(R.string.area_code_cn), "86"))
                                return@breaking
                            }
                        }
                    }
                }
                areaData.value = wan
                isload.value = false
            }, {
                areaData.value = wan
                isload.value = false
            })
        }
    }

    /**
     * 检查是否是已注册号码
     */
    fun checkIsAccount(account: String) {
        isload.value = true
        var pAccount: String = account
        // This uses the same hyphen-stripping rule as sendPhoneVCode, so the checked account
        // matches the number sent for the code.
        if (isFixArea.value == true)
            pAccount = account.replace("-", "")
        launch {
            val wan = withContext(Dispatchers.IO) { repository.checkIsAccount(pAccount) }
            executeResponse(wan, {
                checkAccountData.value = wan
                isload.value = false
            }, {
                checkAccountData.value = wan
                isload.value = false
            })
        }
    }
}
