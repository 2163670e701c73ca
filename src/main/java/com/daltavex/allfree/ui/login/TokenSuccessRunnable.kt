/*
 * Parses a token result on the main thread. When the code is 600000, it logs in with type
 * mobile_token and the parsed token; otherwise it closes the wait dialog.
 */
package com.daltavex.allfree.ui.login

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.daltavex.allfree.R
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.ext.toast
import com.umeng.umverify.model.UMTokenRet

class TokenSuccessRunnable(private val listener: TokenResultListener, private val ret: String) :
	Runnable {
	override fun run() {
		val baseActivity: BaseActivity? = listener.helper.topBaseAct
		if (baseActivity != null) {
			if (!baseActivity.isFinishing) {
				baseActivity.cancelProgressDialog()
			}
		}
		var umTokenRet: UMTokenRet? = null
		// A parse error leaves umTokenRet null, and the else branch below treats that as a
		// failure.
		try {
			umTokenRet = JSON.parseObject(ret, UMTokenRet::class.java)
		} catch (e: Exception) {
			e.printStackTrace()
		}
		if (umTokenRet != null && !TextUtils.isEmpty(umTokenRet.code)) {
			val code = umTokenRet.code
			if ("600000" == code) {
				listener.helper.login("mobile_token", umTokenRet.token)
			} else {
				listener.helper.closeNoCancelDialog()
			}
		} else {
			// Only a missing result or an empty code shows a toast, and only while an activity
			// context exists; any other code besides 600000 just closes the dialog.
			listener.helper.closeNoCancelDialog()
			if (listener.helper.uVActivityContext != null) {
				listener.toast(R.string.msg_authorize_failed)
			}
		}
	}
}
