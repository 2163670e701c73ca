/*
 * Screen that takes an invitation code and submits it together with a token, type and openid
 * passed in through the launching intent. The companion startActivity packs those values into
 * extras, and initView reads them back, wires the code field, clear button and submit button, then
 * observes the view model. Submitting calls verifyinviteCode only when all four values are
 * non-empty; otherwise a failure toast is shown. The view model's dataLoadView drives a progress
 * dialog, and a non-null userData starts the post-login path: user tasks are initialised,
 * ReaderActivity opens and the other activities are closed.
 */
package com.daltavex.allfree.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.ext.getStatusBarHeight
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.ui.login.bind.iCodeActModel
import com.daltavex.allfree.ui.login.viewmodel.ICodeActViewModel
import com.daltavex.allfree.ui.reader.ReaderActivity
import com.daltavex.allfree.utils.UserTaskNewHelper

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

/**
 * Description: 邀请码页面
 */
class ICodeActivity : SwipeBackActivity() {
    override val layoutId: Int
        get() = R.layout.activity_icode

    /**
     * These three are filled from the intent extras in initView; they stay null until then, or if
     * an extra is absent.
     */
    var token: String? = null // token
    var type: String? = null
    var openid: String? = null

    companion object {
        fun startActivity(activity: Context, token: String, type: String, openid: String?) {
            val bundle = Bundle()
            // Returns without launching when the token is empty, so this screen is never opened
            // from here without one; openid may still be null.
            if (TextUtils.isEmpty(token)) return
            bundle.putString("token", token)
            bundle.putString("type", type)
            bundle.putString("openid", openid)
            val intent = Intent(activity, ICodeActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }

    override fun isWhiteStatusBar(): Boolean
        = true

    /**
     * The child container extends the parent's and adds the iCodeActModel bindings, which is where
     * the viewModel lookup through instance() is resolved.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(iCodeActModel)
    }
    val viewModel: ICodeActViewModel by instance()
    override fun isThemeMain(): Boolean
        = true

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (Utils.isAtLeastLollipop) {
            // On Lollipop and later, the root is padded by the status bar height so its content
            // starts below the status bar.
            findViewById<LinearLayout>(R.id.ll_root_view).setPadding(0, getStatusBarHeight(context), 0, 0)
        }
        token = intent?.extras?.getString("token")
        type = intent?.extras?.getString("type")
        openid = intent?.extras?.getString("openid")
        findViewById<TextView>(R.id.tv_send_code).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val text_invitation_code = findViewById<EditText>(R.id.et_invitation_code)
                // All four values must be non-empty; the non-null assertions on the next call rely
                // on this check.
                if (TextUtils.isEmpty(text_invitation_code.text) || TextUtils.isEmpty(token) || TextUtils.isEmpty(type) || TextUtils.isEmpty(openid)) {
                    this@ICodeActivity.toast("验证失败")
                } else {
                    viewModel.verifyinviteCode(token!!, findViewById<EditText>(R.id.et_invitation_code).text.toString(), type!!, openid!!)
                }
            }
        })
        findViewById<EditText>(R.id.et_invitation_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val isEmpty = TextUtils.isEmpty(s)
                // The clear button is shown only while the field holds text; INVISIBLE keeps its
                // space in the layout.
                findViewById<FrameLayout>(R.id.btn_clear).visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<FrameLayout>(R.id.btn_clear).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.et_invitation_code).setText("")
            }
        })
        viewModel.run {
            dataLoadView.observe(this@ICodeActivity, Observer {
                // A value of 0 means loading and shows the dialog; any other value hides it.
                if (it == 0) {
                    showProgressDialog()
                } else {
                    cancelProgressDialog()
                }
            })
            userData.observe(this@ICodeActivity, Observer {
                // Only a non-null user counts as success; a null value leaves the screen as it is.
                if (it != null) {
                    toast("登录成功")
                    UserTaskNewHelper.getInstance().initUserLoadTask()
                    startActivity(Intent(context, ReaderActivity::class.java))
                    //关闭所有activity
                    App.INSTANCE.appCallBack.clearLoginOrAllActivity(true)
                    overridePendingTransition(R.anim.activity_switch_push_up_in, R.anim.activity_switch_push_up_out)
                }
            })
        }
    }


}
