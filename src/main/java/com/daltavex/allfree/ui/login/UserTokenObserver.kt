package com.daltavex.allfree.ui.login

import android.text.TextUtils
import androidx.lifecycle.Observer
import com.daltavex.allfree.model.UserTokenBean
import com.daltavex.allfree.ui.login.viewmodel.VCodeActViewModel

/**
 * A new account without an inviter goes to the invite-code screen; otherwise the user is loaded
 * with the token (UserObserver finishes the login).
 */
class UserTokenObserver(private val viewModel: VCodeActViewModel, private val activity: VCodeActivity) :
    Observer<UserTokenBean> {
    override fun onChanged(tokenBean: UserTokenBean?) {
        if (tokenBean == null) return
        if (tokenBean.is_invite == 0 && !TextUtils.isEmpty(tokenBean.loacl_authorization_token)
            && !TextUtils.isEmpty(tokenBean.login_type)) {
            if (!activity.isFinishing) {
                activity.cancelProgressDialog()
                ICodeActivity.startActivity(activity, tokenBean.loacl_authorization_token!!,
                    tokenBean.login_type!!, tokenBean.openid)
            }
            return
        }
        if (!TextUtils.isEmpty(tokenBean.token)) {
            viewModel.getUserInfo(tokenBean.token!!)
        } else {
            viewModel.dataLoadView.value = 2
        }
    }
}
