/*
 * Lets the user set a new password using a token passed in the launch intent. initView wires both
 * password fields with a space filter, watchers and clear buttons, enables commit only when both
 * fields have text, and on click validates the pair before calling viewModel.setPwd. The observers
 * chain the steps: status 0 on pwdResponse triggers viewModel.login with the same token, and
 * loginResponse then returns to LoginActivity with the isfinish extra on status 0 and without it
 * otherwise. The click and observer paths use token!!, so the token must be read in initView
 * before they run.
 */
package com.daltavex.allfree.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import com.daltavex.allfree.R
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.ui.login.bind.registersetpwdActModel
import com.daltavex.allfree.ui.login.viewmodel.RegisterSetPwdActViewModel
import com.daltavex.allfree.view.toolbar.MyToolBar
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_reset_pwd.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

/**
 * 设置密码界面, 用于重置密码
 **/
class ResetPwdActivity : BaseActivity() {

    companion object {
        fun startActivity(activity: Activity, token: String) {
            val bundle = Bundle()
            // An empty token returns without launching anything, so the screen never opens without
            // a token.
            if (TextUtils.isEmpty(token)) return
            bundle.putString("token", token)
            val intent = Intent(activity, ResetPwdActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.activity_switch_push_left_in, R.anim.activity_switch_push_left_out)
        }
    }

    /**
     * Built lazily on top of the parent container; importing registersetpwdActModel is what lets
     * viewModel below be resolved.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(registersetpwdActModel)
    }

    val viewModel: RegisterSetPwdActViewModel by instance()

    override val layoutId: Int = R.layout.activity_reset_pwd
    var token: String? = null

    override fun initView(savedInstanceState: Bundle?) {
        (toolbar as MyToolBar).setTextCenter(R.string.reset_pwd_title)
        val ex = intent.extras
        // If the extras or the key are missing, token stays null and the commit click does
        // nothing.
        token = ex?.getString("token") ?: null
        // The filter returns empty to drop an insertion whose whole source is a single space;
        // returning null keeps the input unchanged. A pasted chunk such as "a b" is not equal to "
        // " and passes through.
        et_user_pwd.filters = arrayOf<InputFilter>(
                InputFilter { source, start, end, dest, dstart, dend ->
                    if (" " == source) {
                        ""
                    } else {
                        null
                    }
                }
        )
        et_user_pwd_confirm.filters = arrayOf<InputFilter>(
                InputFilter { source, start, end, dest, dstart, dend ->
                    if (" " == source) {
                        ""
                    } else {
                        null
                    }
                }
        )
        // The hint is shown only by a failed commit, and refocusing the field hides it again.
        et_user_pwd.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) tv_pwd_hint.visibility = View.INVISIBLE
        }
        et_user_pwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                iv_clear_pwd.visibility = if (TextUtils.isEmpty(s)) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
                // Any edit hides the error hint and re-evaluates whether commit may be pressed.
                tv_pwd_hint.visibility = View.INVISIBLE
                checkBtnCommitState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        iv_clear_pwd.setOnClickListener { et_user_pwd.setText("") }

        et_user_pwd_confirm.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) tv_account_pwd_confirm_hint.visibility = View.INVISIBLE
        }
        et_user_pwd_confirm.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                iv_clear_pwd_confirm.visibility = if (TextUtils.isEmpty(s)) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
                tv_account_pwd_confirm_hint.visibility = View.INVISIBLE
                checkBtnCommitState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        iv_clear_pwd_confirm.setOnClickListener { et_user_pwd_confirm.setText("") }
        // Checks run in order: format of the first field, then equality with the confirmation.
        // Each failure shows one hint, hides the keyboard and clears focus, so the focus listeners
        // can hide the hint when the user taps back in.
        tv_btn_commit.setOnClickListener {
            if (TextUtils.isEmpty(token)) return@setOnClickListener
            val pwd = et_user_pwd.text.toString().trim()
            val pwdConfirm = et_user_pwd_confirm.text.toString().trim()
            if (!verificationPwd(pwd)) {
                tv_pwd_hint.visibility = View.VISIBLE
                hideKeyBoard(et_user_pwd)
                et_user_pwd.clearFocus()
                et_user_pwd_confirm.clearFocus()
                return@setOnClickListener
            }
            if (pwd != pwdConfirm) {
                tv_account_pwd_confirm_hint.visibility = View.VISIBLE
                hideKeyBoard(et_user_pwd)
                et_user_pwd.clearFocus()
                et_user_pwd_confirm.clearFocus()
                return@setOnClickListener
            }
            // token!! holds here because an empty or null token returned at the start of the
            // handler.
            viewModel.setPwd(pwd, token!!)
        }
        addLiveDataObsever()
        // onResume also posts a focus-and-keyboard request after 800 ms, so both run when the
        // screen opens.
        showKeyBoard(et_user_pwd, 600)
    }

    private fun addLiveDataObsever() {
        viewModel.pwdResponse.observe(this, Observer {
            when(it.status) {
                // A successful reset logs in straight away with the same token; any other status
                // only shows the server message, and only when that message is non-empty.
                0 -> viewModel.login(token!!)
                else -> if (!TextUtils.isEmpty(it.message)) viewModel.toast(it.message)
            }
        })
        viewModel.loginResponse.observe(this, Observer {
            if (it == null) return@Observer
            when(it.status) {
                // On status 0, SINGLE_TOP with CLEAR_TOP brings an existing LoginActivity in the
                // task to the front with isfinish set to true. The with(Intent()) block only
                // builds the flags, which are copied into the intent that is started.
                0 -> {
                    val bundle = Bundle()
                    bundle.putBoolean("isfinish", true)
                    with(Intent()) {
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(
                            Intent(this@ResetPwdActivity, LoginActivity::class.java).apply {
                                flags = this@with.flags
                            }.putExtras(bundle)
                        )
                        overridePendingTransition(
                            R.anim.activity_switch_push_left_in,
                            R.anim.activity_switch_push_left_out
                        )
                    }
                }
                else -> {
                    // On any other status, LoginActivity is reached with CLEAR_TOP only and no
                    // isfinish extra.
                    startActivity(Intent(this, LoginActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    })
                    overridePendingTransition(
                        R.anim.activity_switch_push_left_in,
                        R.anim.activity_switch_push_left_out
                    )
                }
            }
        })
        // The loading flag opens and closes the progress dialog.
        viewModel.isload.observe(this, Observer<Boolean> {
            if (it) showProgressDialog()
            else cancelProgressDialog()
        })
    }

    /**
     * Only checks that both fields are non-empty; the format and match checks run on click.
     */
    fun checkBtnCommitState() {
        tv_btn_commit.isEnabled = !TextUtils.isEmpty(et_user_pwd.text)
                && !TextUtils.isEmpty(et_user_pwd_confirm.text)
    }

    /**
     * 密码验证的正则表达式
     *  ^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?![,\.#%'\+\*\-:;^_`]+$)[,\.#%'\+\*\-:;^_`0-9A-Za-z]{8,32}$
     *  1. 只能为8到32位。
     *  2. 不能全部为数字、全部为小写字母、全部为大写字母或全部为符号。
     */
    private fun verificationPwd(pwd: String): Boolean {
        // Examples: "abcd1234" matches because it is 8 characters mixing lowercase and digits.
        // "abcdefgh" fails the all-lowercase lookahead, "Ab1" is too short, and any character
        // outside the class, such as '@', fails. The pattern is compiled again on every call.
        var result = false
        val p: Pattern = Pattern.compile("^(?![0-9]+\$)(?![a-z]+\$)(?![A-Z]+\$)(?![,\\.#%'\\+\\*\\-:;^_`]+\$)[,\\.#%'\\+\\*\\-:;^_`0-9A-Za-z]{8,32}\$")
        val m: Matcher = p.matcher(pwd)
        if (m.matches()) {
            result = true
        }
        return result
    }

    /**
     * 延迟聚焦密码输入框并弹出软键盘
     */
    override fun onResume() {
        super.onResume()
        try {
            // After 800 ms the field is made focusable, focused and the soft input shown, but only
            // while the activity is not finishing and the view still exists. The try only covers
            // posting the task, not the delayed body.
            et_user_pwd.postDelayed({
                if (context != null && !context.isFinishing && et_user_pwd != null) {
                    et_user_pwd.isFocusable = true
                    et_user_pwd.isFocusableInTouchMode = true
                    et_user_pwd.requestFocus()
                    Utils.showSoftInput(context)
                }
            }, 800)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
