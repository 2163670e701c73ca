/*
 * Handles a failed token result on the main thread. It dismisses the progress and wait dialogs,
 * then either restarts the login activity when no activity context remains or shows an
 * authorize-failed toast.
 */
package com.daltavex.allfree.ui.login

import com.alibaba.fastjson.JSON
import com.daltavex.allfree.R
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.ext.toast
import com.umeng.umverify.model.UMTokenRet

class TokenFailedRunnable(private val listener: TokenResultListener, private val ret: String) :
	Runnable {
	override fun run() {
		val baseActivity: BaseActivity? = listener.helper.topBaseAct
		if (baseActivity != null) {
			if (!baseActivity.isFinishing) {
				baseActivity.cancelProgressDialog()
			}
		}
		listener.helper.closeNoCancelDialog()
		listener.helper.checkUVActivityContext()
		if (listener.helper.uVActivityContext == null) {
			listener.helper.autoStartLoginUpActivity()
		} else {
			var code: String = ""
			// If parsing fails, code stays empty and the toast below is shown.
			try {
				code = JSON.parseObject(
					ret,
					UMTokenRet::class.java
				)!!.code
			} catch (e: Exception) {
				e.printStackTrace()
				code = ""
			}
			// These four codes return silently, so no toast is shown.
			when (code) {
				"700001",
				"700002",
				"700003",
				"700004" -> {
					return
				}
			}
			listener.toast(R.string.msg_authorize_failed)
		}
	}
}
