package com.daltavex.allfree.ui.login

import android.text.TextUtils
import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSON
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.model.ResultBean
import com.daltavex.allfree.model.VerificationBean
import com.daltavex.allfree.ui.login.viewmodel.VCodeActViewModel

/**
 * Result of sending the SMS code again: status 0 restarts the resend countdown, 1028/1031 ask for
 * the image captcha first (the dialog then sends again), anything else shows the server message.
 */
class PhoneCodeObserver(private val viewModel: VCodeActViewModel, private val activity: VCodeActivity) :
    Observer<ResultBean> {
    override fun onChanged(bean: ResultBean?) {
        if (bean == null) return
        when (bean.status) {
            0 -> {
                viewModel.toast(R.string.msg_send_success)
                activity.timeCount.cancel()
                activity.timeCount.start()
            }
            1028, 1031 -> {
                // 1028 also carries a message for the user; 1031 only asks for the captcha.
                if (bean.status == 1028 && !TextUtils.isEmpty(bean.msg)) {
                    viewModel.toast(bean.msg)
                }
                val data = try {
                    JSON.parseObject(bean.data, VerificationBean::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                if (data == null) {
                    viewModel.toast(R.string.msg_send_failed)
                    return
                }
                activity.loginVerificationDialog.setData(data, viewModel.curPhone ?: activity.account,
                    activity.countryCode, activity.countryName)
                activity.loginVerificationDialog.show()
            }
            else -> if (!TextUtils.isEmpty(bean.msg)) viewModel.toast(bean.msg)
        }
    }
}
