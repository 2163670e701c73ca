/*
 * Drives the user-info edit screen. setUserInfo saves one field and reports the outcome through
 * userInfoSet as a WanResponse. The code is 0 with the saved value, or 1 with the server message.
 * upHeadimg fetches upload credentials, uploads the picture to OSS and, on success, calls
 * setUserInfo with type "head" and the returned link, so avatar results reach observers through
 * the same userInfoSet. getUserdata loads the profile into userDataBean and moves dataLoadView
 * through 0, 1 or 2.
 */
package com.daltavex.allfree.ui.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.UserDataBean
import com.daltavex.allfree.model.UserExtraValueBean
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.service.oss.OSSService
import com.daltavex.allfree.service.oss.param.CommentParam
import com.daltavex.allfree.ui.mine.repository.UserInfoEditActRepository
import com.socks.library.KLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Runs [successBlock] unless the response is missing or its status is false, in which case [errorBlock] runs.
 */
suspend fun dealResponse(
    response: UpdateResponse<out Any>?,
    successBlock: suspend CoroutineScope.() -> Unit,
    errorBlock: suspend CoroutineScope.() -> Unit
) {
    coroutineScope {
        // Only an explicit false status counts as failure, so a response whose status is null
        // still runs successBlock.
        if (response != null && response.status != false) {
            successBlock()
        } else {
            errorBlock()
        }
    }
}

class UserInfoEditActViewModel(val repo: UserInfoEditActRepository) : BaseViewModel() {

    val userInfoSet = MutableLiveData<WanResponse<String>>()

    val userDataBean = MutableLiveData<UserDataBean>()

    fun setUserInfo(type: String, value: String, extraValue: UserExtraValueBean? = null) {
        KLog.e("setUserInfo")
        launch {
            val response = withContext(Dispatchers.IO) {
                repo.setUserInfo(type, value, extraValue)
            }
            dealResponse(response, {
                KLog.e("setUserInfo WanResponse success")
                // The server's data is not read here; the value that was sent is echoed back as
                // the result.
                userInfoSet.value = WanResponse(0, "", value)
            }, {
                KLog.e("setUserInfo WanResponse fail")
                userInfoSet.value = WanResponse(1, response?.message ?: "", "")
            })
        }
    }

    fun upHeadimg(uploadFilePath: String) {
        launch {
            val response = withContext(Dispatchers.IO) {
                repo.getUpToken()
            }
            // If the token call succeeds but carries no data, nothing is posted to userInfoSet.
            response.executeResponse({
                if (response != null && response.data != null) {
                    val auInfo = response.data!!
                    val link = auInfo.link

                    // The temporary credentials from the token response are wrapped for the OSS
                    // client, which writes the local file to auInfo.filePath in auInfo.bucket.
                    val token: OSSFederationToken = OSSFederationToken(
                        auInfo.token.AccessKeyId,
                        auInfo.token.AccessKeySecret,
                        auInfo.token.SecurityToken,
                        auInfo.token.Expiration
                    )
                    val param = CommentParam(auInfo.bucket, token)
                    val oss = OSSService(param)
                    oss.upLoadFile(auInfo.filePath, uploadFilePath, object : OSSService.OssCallback {
                        override fun onSuccess() {
                            // The picture becomes the avatar only after this second request saves
                            // its link, so userInfoSet reports the outcome of that save rather
                            // than the upload.
                            setUserInfo("head", link)
                        }

                        override fun onProgress(progress: Float) {
                        }

                        override fun onFailed() {
                            userInfoSet.value = WanResponse(1, "", "")
                        }

                    })
                }
            }, {
                userInfoSet.value = WanResponse(1, response?.message ?: "", "")
            })
        }
    }

    fun getUserdata() {
        KLog.e("getUserData")
        launch {
            // dataLoadView is set to 0 before the request, to 1 once data arrives and to 2 on
            // failure.
            dataLoadView.value = 0
            val response = withContext(Dispatchers.IO) {
                repo.getUserData()
            }
            response.executeResponse({
                // A success with null data leaves dataLoadView at 0 and userDataBean unchanged.
                val ss = response?.data as UserDataBean?
                if (ss != null) {
                    userDataBean.value = ss
                    dataLoadView.value = 1
                }
            }, {
                dataLoadView.value = 2
            })
        }
    }


    override fun onCleared() {
        super.onCleared()
        KLog.e("onCleared")
    }
}
