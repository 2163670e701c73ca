package com.daltavex.allfree.ui.login

import android.content.Intent
import androidx.lifecycle.Observer
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.ui.login.viewmodel.VCodeActViewModel
import com.daltavex.allfree.ui.reader.ReaderActivity
import com.daltavex.allfree.utils.UserTaskNewHelper

/**
 * The user is loaded (and stored by the repository): the login is done, so the reader opens and
 * every other screen closes.
 */
class UserObserver(private val viewModel: VCodeActViewModel, private val activity: VCodeActivity) :
    Observer<UserBean> {
    override fun onChanged(user: UserBean?) {
        if (user == null) return
        viewModel.toast("登录成功")
        UserTaskNewHelper.getInstance().initUserLoadTask()
        activity.startActivity(Intent(activity, ReaderActivity::class.java))
        App.INSTANCE.appCallBack.clearLoginOrAllActivity(true)
        activity.overridePendingTransition(R.anim.activity_switch_push_up_in, R.anim.activity_switch_push_up_out)
    }
}
