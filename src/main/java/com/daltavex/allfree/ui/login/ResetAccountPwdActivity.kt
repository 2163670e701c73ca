/*
 * Runs the first step of an account password reset: the user enters a phone number or email, and
 * the shared view model checks that the account exists and then sends a verification code. Tapping
 * commit calls checkIsAccount. For an existing account, the checkAccountData observer calls
 * sendPhoneVCode or sendEmialVCode, and a successful codeData result opens VCodeActivity. The type
 * field holds the current mode and is read by both the listeners and the observers, so hints,
 * input rules and requests all follow the last switch. Phone area codes are fetched on the first
 * tap of the region row, and the picker dialog is built only after that fetch succeeds.
 */
package com.daltavex.allfree.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.daltavex.allfree.R
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.ui.login.bind.registerActModel
import com.daltavex.allfree.ui.login.viewmodel.RegisterActViewModel
import com.daltavex.allfree.view.pickerview.AreaBSDialog
import com.daltavex.allfree.view.toolbar.MyToolBar
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class ResetAccountPwdActivity : BaseActivity() {
    override val layoutId: Int
        get() {
            return R.layout.activity_reset_account_pwd
        }
    /**
     * Resolved lazily, extending the parent container and adding the registerActModel bindings, so
     * viewModel below is looked up on its first access.
     */
    override val kodein = Kodein.lazy {
        extend(getParentKodein())
        import(registerActModel)
    }
    val viewModel: RegisterActViewModel by instance()
    /**
     * Starts in phone mode; each tap on the switch text flips it between PHONE and EMAIL.
     */
    var type: AccountType = AccountType.PHONE
    /**
     * Stays null until an areaData result with status 0 arrives, so a failed fetch leaves the next
     * region tap free to retry.
     */
    var areaBSDialog: AreaBSDialog? = null

    override fun initView(savedInstanceState: Bundle?) {
        val toolbar = findViewById<MyToolBar>(R.id.toolbar)
        toolbar.setTextCenter(R.string.reset_account_pwd_title)

        val tvAccountHint = findViewById<TextView>(R.id.tv_account_hint)
        // Commit starts disabled and is enabled only by the first text watcher once the field
        // holds text.
        findViewById<TextView>(R.id.tv_btn_commit).isEnabled = false
        val tvPhoneRegion = findViewById<TextView>(R.id.tv_phone_region)
        // Shows the area selected at start; the areaSelected observer keeps this label current
        // afterwards.
        tvPhoneRegion.text = "+" + viewModel.areaSelected.value?.isoCode

        val etUserAccount = findViewById<EditText>(R.id.et_user_account)
        // Keeps the clear icon and the commit button in step with whether the field is empty.
        etUserAccount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val isEmpty = TextUtils.isEmpty(s)
                val isClearAccount = findViewById<ImageView>(R.id.iv_clear_account)
                isClearAccount.visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
                val commitAccount = findViewById<TextView>(R.id.tv_btn_commit)
                commitAccount.isEnabled = !isEmpty
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        val tvSwitchRegisterType = findViewById<TextView>(R.id.tv_switch_register_type)
        tvSwitchRegisterType.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Both branches clear the field, which fires the watchers, so commit is
                    // disabled and the clear icon hidden until the user types again.
                    when (type) {
                        AccountType.PHONE -> {
                            type = AccountType.EMAIL
                            etUserAccount.setHint(R.string.register_account_email)
                            etUserAccount.setText("")
                            // Email mode uses plain text input and hides the region row, because
                            // the area code applies only to phone numbers.
                            etUserAccount.inputType = InputType.TYPE_CLASS_TEXT
                            tvSwitchRegisterType.setText(R.string.reset_account_pwd_switch_phone)
                            val tvPhoneRegionView = findViewById<LinearLayout>(R.id.ll_phone_region)
                            tvPhoneRegionView.visibility = View.GONE
                            tvAccountHint.visibility = View.INVISIBLE
                            tvAccountHint.setText(R.string.reset_account_pwd_emial_unfind_err)

                            val resetAcountHint = findViewById<TextView>(R.id.reset_account_hint)
                            resetAcountHint.setText(R.string.reset_account_pwd_email_hint)
                        }

                        AccountType.EMAIL -> {
                            type = AccountType.PHONE
                            etUserAccount.setHint(R.string.register_account_phone)
                            etUserAccount.setText("")
                            // Restores phone input and shows the region row again; the error text
                            // is reset but stays hidden until a failed check.
                            etUserAccount.inputType = InputType.TYPE_CLASS_PHONE
                            tvSwitchRegisterType.setText(R.string.reset_account_pwd_switch_email)
                            val tvPhoneRegionView = findViewById<LinearLayout>(R.id.ll_phone_region)
                            tvPhoneRegionView.visibility = View.VISIBLE
                            tvAccountHint.visibility = View.INVISIBLE
                            tvAccountHint.setText(R.string.reset_account_pwd_phone_unfind_err)

                            val resetAcountHint = findViewById<TextView>(R.id.reset_account_hint)
                            resetAcountHint.setText(R.string.reset_account_pwd_phone_hint)
                        }
                    }
                }
            }
        )

        val isClearAccount = findViewById<ImageView>(R.id.iv_clear_account)
        isClearAccount.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                etUserAccount.setText("")
            }
        })
        val commitAccount = findViewById<TextView>(R.id.tv_btn_commit)
        commitAccount.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Trimmed text is what gets checked for existence.
                val account = etUserAccount.text.toString().trim()
                viewModel.checkIsAccount(account)
            }
        })
        // Drops an inserted text that is exactly one space, because returning "" replaces it with
        // nothing and null keeps the input. Typing a space is removed, but pasting "a b" keeps its
        // space, since the source is not just " ".
        etUserAccount.filters = arrayOf(object : InputFilter {
            override fun filter(
                source: CharSequence?, start: Int, end: Int, dest: Spanned?,
                dstart: Int, dend: Int
            ): CharSequence? {
                return if (" " == source)
                    "" else null
            }
        })//源字串,开始位置,结束位置,被替换的字串,被替换的开始位置,被替换到的结束位置

        // Focusing the field hides a stale error from the last check.
        etUserAccount.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    tvAccountHint.visibility = View.INVISIBLE
                }
            }
        })

        // Second watcher: hides the error hint on every edit and, for phone numbers in a fixed
        // area, inserts dashes as the user types.
        etUserAccount.addTextChangedListener(object : TextWatcher {
            var isDel = false
            override fun afterTextChanged(s: Editable?) {
                val str = s.toString()
                tvAccountHint.visibility = View.INVISIBLE
                if (type == AccountType.PHONE && (viewModel.isFixArea.value == true)) {
                    // Dashes are added only when the last edit inserted text. A deletion sets
                    // isDel to true in beforeTextChanged, so the user can backspace over a dash.
                    if (!isDel) {
                        // Example: typing the third digit gives "123", which becomes "123-"; the
                        // eighth character gives "123-4567", which becomes "123-4567-". Each
                        // append re-enters this method with length 4 or 9, so no second dash is
                        // added.
                        if (str?.length == 3) {
                            s?.append("-")
                        }

                        if (str?.length == 8) {
                            s?.append("-")
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // after is the number of characters about to be inserted, so zero means a
                // deletion.
                isDel = (after == 0)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        val llPhoneRegion = findViewById<LinearLayout>(R.id.ll_phone_region)
        llPhoneRegion.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The first tap requests the area codes and the areaData observer then builds and
                // shows the dialog; later taps reuse that dialog.
                if (areaBSDialog == null) {
                    viewModel.getPhoneAreaCode()
                } else {
                    areaBSDialog!!.show()
                }
            }
        })

        addLiveDataObsever()
    }

    fun addLiveDataObsever() {
        // Status 0 means the check itself succeeded; ifexists then decides between sending a code
        // and showing a not-found error.
        viewModel.checkAccountData.observe(this, {
            when (it.status) {
                0 -> {
                    if (it.data != null && it.data!!.ifexists) {
                        val etUserAccount = findViewById<EditText>(R.id.et_user_account)
                        val account = etUserAccount.text.toString().trim()
                        // The account is read again from the field, and the current mode chooses
                        // the SMS or email request.
                        when (type) {
                            AccountType.PHONE -> {
                                viewModel.sendPhoneVCode(account)
                            }

                            AccountType.EMAIL -> {
                                viewModel.sendEmialVCode(account)
                            }

                            else -> {
                            }

                        }

                    } else {
                        // The not-found message follows the current mode and becomes visible;
                        // focusing or editing the field hides it again.
                        val tvAccountHint = findViewById<TextView>(R.id.tv_account_hint)
                        if (type == AccountType.EMAIL) {
                            tvAccountHint.setText(R.string.reset_account_pwd_emial_unfind_err)
                        } else {
                            tvAccountHint.setText(R.string.reset_account_pwd_phone_unfind_err)
                        }
                        val tvAcountHint = findViewById<TextView>(R.id.tv_account_hint)
                        tvAcountHint.visibility = View.VISIBLE
                    }
                }

                // 429 and any other status both show the server message as a toast, but only when
                // it is non-empty.
                429 -> {
                    if (!TextUtils.isEmpty(it.message)) {
                        viewModel.toast(it.message)
                    }
                }

                else -> {
                    if (!TextUtils.isEmpty(it.message)) {
                        viewModel.toast(it.message)
                    }
                }
            }
        })

        viewModel.codeData.observe(
            this, { it ->
                if (it == null) {
                    return@observe
                }
                when (it.status) {
                    0 -> {

                        // Email resets pass no area, so the country and ISO codes below fall back
                        // to empty strings.
                        val areaBean = if (type == AccountType.PHONE) viewModel.areaSelected.value else null

                        val etUserAccount = findViewById<EditText>(R.id.et_user_account)
                        var account = etUserAccount.text.toString()
                        // Example: "123-4567-8901" is sent as "12345678901", because the dashes
                        // come only from the formatting watcher.
                        if (type == AccountType.PHONE && (viewModel.isFixArea.value == true)) {
                            // The stripped account was dropped; it is kept and handed on with the area.
                            account = account.replace("-", "")
                        }
                        // The ISO code is prefixed with "+", matching the region label, for
                        // example "+44".
                        VCodeActivity.startActivity(this, account, areaBean?.countryCode ?: "", areaBean?.let { "+${it.isoCode}" } ?: "")

                    }

                    // 423 is shown as a format error under the field instead of as a toast.
                    423 -> {

                        val tvAccountHint = findViewById<TextView>(R.id.tv_account_hint)

                        if (type == AccountType.EMAIL) {
                            tvAccountHint.setText(R.string.reset_account_pwd_email_format_err)
                        } else {
                            tvAccountHint.setText(R.string.reset_account_pwd_phone_format_err)
                        }
                        val tvAcountHint = findViewById<TextView>(R.id.tv_account_hint)
                        tvAcountHint.visibility = View.VISIBLE
                    }

                    else -> {

                        if (!TextUtils.isEmpty(it.message)) {
                            viewModel.toast(it.message)
                        }
                    }
                }
            }
        )

        // Shows or hides the progress dialog while the view model reports a request in progress.
        viewModel.isload.observe(
            this, {
                if (it) {
                    showProgressDialog()
                } else {
                    cancelProgressDialog()
                }
            }
        )

        viewModel.areaData.observe(
            this, {
                if (it == null) {
                    return@observe
                }
                when (it.status) {
                    0 -> {
                        // The dialog is given the same view model, so a choice made in it can
                        // reach the areaSelected observer below.
                        areaBSDialog = AreaBSDialog(this, viewModel)
                        areaBSDialog!!.show()
                    }

                    else -> {
                        viewModel.toast(it.message)
                    }
                }
            }
        )

        // Updates the region label whenever a new non-null area is selected.
        viewModel.areaSelected.observe(
            this, {
                if (it == null) {
                    return@observe
                }
                val tvPhoneRegion = findViewById<TextView>(R.id.tv_phone_region)
                tvPhoneRegion?.text = "+" + it.isoCode
            }
        )
    }

    override fun onResume() {
        super.onResume()

        // Errors raised while scheduling the focus request are printed, not propagated, so
        // onResume always completes.
        try {
            val etUserAccount = findViewById<EditText>(R.id.et_user_account)
            // After 800 ms, focuses the account field and opens the soft keyboard. The delay gives
            // the window time to be ready before input is requested.
            etUserAccount.postDelayed(object : Runnable {
                override fun run() {
                    // Skips the focus and keyboard when the context is null or finishing, so a
                    // screen being closed does not get focus or a keyboard.
                    if (!(getContext() == null || getContext().isFinishing || etUserAccount == null)
                    ) {
                        etUserAccount.isFocusable = true
                        etUserAccount.isFocusableInTouchMode = true
                        etUserAccount.requestFocus()
                        Utils.showSoftInput(getContext())
                    }
                }
            }, 800)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
