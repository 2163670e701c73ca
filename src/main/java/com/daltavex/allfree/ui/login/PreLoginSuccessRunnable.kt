/*
 * After pre-login succeeds, requests a login token from the top activity, passing 3000 as the
 * timeout.
 */
package com.daltavex.allfree.ui.login

class PreLoginSuccessRunnable(private val listener: LoginAuthPreListener) :
	Runnable {
	override fun run() {
		listener.helper.umVerifyHelper.getLoginToken(listener.helper.topBaseAct, 3000)
	}
}
