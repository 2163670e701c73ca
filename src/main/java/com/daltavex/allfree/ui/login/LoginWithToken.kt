/*
 * Exchanges a carrier token for an app user token on the IO dispatcher while a non-cancelable wait
 * dialog is shown, then routes the user. If is_invite is 0, the user goes to the invite-code
 * screen; otherwise user info is fetched, the reader opens and login activities are cleared. Every
 * other outcome ends in a failure toast.
 */
package com.daltavex.allfree.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.model.UserTokenBean
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.ui.reader.ReaderActivity
import com.daltavex.allfree.utils.UserTaskNewHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.loginWithToken(
	helper: UVerificationLoginHelper,
	loginType: String,
	mobileToken: String
) {
	// Throws before any dialog or network call when the helper holds no activity.
	val activity = helper.uVActivityContext ?: throw NullPointerException()
	helper.showNoCancelDialog(
		false,
		activity.resources.getString(R.string.login_please_wait_for)
	)
	val response: WanResponse<UserTokenBean>? =
		withContext(Dispatchers.IO) { helper.fetchApiUserToken(loginType, mobileToken) }
	if (response != null && response.status == 0) {
		if (response.data != null) {
			// With is_invite 0, the mobile token, login type and openid go to ICodeActivity, and
			// the function returns even if the activity has finished, leaving the dialog as it is.
			if (response.data!!.is_invite == 0) {
				val weakActivity = helper.uVActivityContext
				if (weakActivity != null && !weakActivity.isFinishing) {
					val bundle = Bundle()
					bundle.putString("token", response.data!!.token)
					ICodeActivity.startActivity(
						weakActivity,
						mobileToken,
						loginType,
						response.data!!.openid
					)
					helper.closeNoCancelDialog()
				}
				return
			}
			// With an empty token, the user-info fetch is skipped and the failure branch runs.
			if (!TextUtils.isEmpty(response.data!!.token)) {
				val responseUser =
					withContext(Dispatchers.IO) { helper.applyLoginTypeAndFetchUserInfo(loginType, response) }
				if (responseUser != null) {
					if (responseUser.data != null) {
						toast("登录成功")
						helper.closeNoCancelDialog()
						UserTaskNewHelper.getInstance().initUserLoadTask()
						helper.uVActivityContext?.startActivity(
							Intent(
								helper.uVActivityContext,
								ReaderActivity::class.java
							)
						)
						// Teardown comes after startActivity, because that call still uses the
						// helper's activity context.
						helper.onDestroyHelper()
						App.INSTANCE.appCallBack.clearLoginOrAllActivity(true)
						return
					}
				}
			}
		}
	}
	// Reached on a null response, a nonzero status, null data, an empty token, or null user info
	// or data.
	toast("登录失败")
	val weakActivity = helper.uVActivityContext
	if (weakActivity != null && !weakActivity.isFinishing) {
		helper.closeNoCancelDialog()
	}
}
