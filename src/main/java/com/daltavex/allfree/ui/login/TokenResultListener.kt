/*
 * Receives login-token results from the verify SDK and posts them, with the raw result string, to
 * the app handler 100 ms later. The success and failure runnables then act on them on the
 * handler's thread.
 */
package com.daltavex.allfree.ui.login

import android.util.Log
import com.daltavex.allfree.App
import com.umeng.umverify.listener.UMTokenResultListener

class TokenResultListener internal constructor(val helper: UVerificationLoginHelper) :
	UMTokenResultListener {
	override fun onTokenSuccess(ret: String) {
		// ret carries the login token, so it is not logged
		Log.e(helper.TAG, "onTokenSuccess")
		App.handler.postDelayed(
			TokenSuccessRunnable(
				this,
				ret
			),
			100
		)
	}

	override fun onTokenFailed(ret: String) {
		// The failure payload is logged in full; the success payload is not.
		Log.e(helper.TAG, "onTokenFailed:$ret")
		App.handler.postDelayed(
			TokenFailedRunnable(
				this,
				ret
			),
			100
		)
	}
}
