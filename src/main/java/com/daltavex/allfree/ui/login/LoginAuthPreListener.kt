/*
 * Receives pre-login results from the verify SDK and posts each one to the app handler after 100
 * ms, as a runnable holding this listener so it can reach the shared helper. On success that
 * runnable requests a login token; on failure it may restart the login screen.
 */
package com.daltavex.allfree.ui.login

import android.util.Log
import com.daltavex.allfree.App
import com.umeng.umverify.listener.UMPreLoginResultListener

class LoginAuthPreListener internal constructor(val helper: UVerificationLoginHelper) :
	UMPreLoginResultListener {
	override fun onTokenSuccess(vendor: String) {
		Log.e(helper.TAG, "accelerateLoginPage-onTokenSuccess:$vendor")
		App.handler.postDelayed(
			PreLoginSuccessRunnable(
				this
			),
			100
		)
	}

	override fun onTokenFailed(vendor: String, ret: String) {
		Log.e(helper.TAG, "accelerateLoginPage-onTokenFailed:$vendor;ret=$ret")
		App.handler.postDelayed(
			PreLoginFailedRunnable(
				this
			),
			100
		)
	}
}
