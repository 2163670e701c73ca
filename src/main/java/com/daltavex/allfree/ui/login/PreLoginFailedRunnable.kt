/*
 * After a failed pre-login, refreshes the helper's activity context and starts the login activity
 * if none remains.
 */
package com.daltavex.allfree.ui.login

class PreLoginFailedRunnable(private val listener: LoginAuthPreListener) :
	Runnable {
	override fun run() {
		listener.helper.checkUVActivityContext()
		if (listener.helper.uVActivityContext == null) {
			listener.helper.autoStartLoginUpActivity()
		}
	}
}
