package com.daltavex.allfree.ui.login

import android.text.TextUtils
import android.widget.EditText
import androidx.lifecycle.Observer
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.model.ResultBean
import com.daltavex.allfree.ui.login.viewmodel.VCodeActViewModel

/**
 * Result of checking the six-digit code (mobilebind). On status 0 the returned token is traded for
 * the app's user token (UserTokenObserver goes on from there); otherwise the code is cleared for a
 * new try.
 */
class ValidateCodeObserver(private val viewModel: VCodeActViewModel, private val activity: VCodeActivity) :
    Observer<ResultBean> {
    override fun onChanged(bean: ResultBean?) {
        if (bean != null && bean.status == 0 && !TextUtils.isEmpty(bean.data)) {
            viewModel.getApiUserToken(PLATFORM, bean.data!!)
            return
        }
        viewModel.dataLoadView.value = 2
        when {
            bean == null -> viewModel.toast(R.string.msg_network_error)
            !TextUtils.isEmpty(bean.msg) -> viewModel.toast(bean.msg)
            !TextUtils.isEmpty(bean.message) -> viewModel.toast(bean.message)
        }
        if (!activity.isFinishing) {
            activity.findViewById<EditText>(R.id.et_verification_code)?.setText("")
        }
    }

    companion object {
        /** The server's login type for phone + SMS code. */
        const val PLATFORM = "mkxq"
    }
}
