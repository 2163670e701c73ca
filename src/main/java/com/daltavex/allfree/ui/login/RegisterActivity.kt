/*
 * Drives account registration by phone number or email: the user types an account, submitting asks
 * RegisterActViewModel whether it already exists, and a "not found" answer triggers sending a
 * verification code, whose success opens VCodeActivity. The `type` field is shared state, toggled
 * by the switch button and read by the observers to pick hint texts and which send-code call to
 * make. initView wires the listeners and then calls addLiveDataObsever, so all server results
 * arrive through LiveData observers. The phone region dialog is built lazily: the first tap loads
 * area codes, and the areaData observer creates and shows the dialog, which later taps reuse.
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

import androidx.lifecycle.Observer

import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.ui.login.AccountType.EMAIL
import com.daltavex.allfree.ui.login.AccountType.PHONE
import com.daltavex.allfree.ui.login.bind.registerActModel
import com.daltavex.allfree.ui.login.viewmodel.RegisterActViewModel
import com.daltavex.allfree.view.pickerview.AreaBSDialog
import com.daltavex.allfree.view.toolbar.MyToolBar

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class RegisterActivity : SwipeBackActivity() {

    override val layoutId: Int = R.layout.activity_register

    /**
     * Resolved lazily, extending the parent container and importing registerActModel, which is
     * where the RegisterActViewModel injected below must be bound.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(registerActModel)
    }

    val viewModel by instance<RegisterActViewModel>()

    /**
     * Read at response time by every observer, so switching type while a request is in flight
     * changes which hint or send-code call the response leads to.
     */
    var type: AccountType = PHONE  //注册账号类型：手机或邮箱
    /**
     * Stays null until area codes load successfully once; after that the same dialog instance is
     * shown again without refetching.
     */
    var areaBSDialog : AreaBSDialog ?= null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<MyToolBar>(R.id.toolbar)
            .setTextCenter(R.string.register_account_title)

        // Starts disabled; the first text watcher enables it only while the account field is
        // non-empty.
        findViewById<TextView>(R.id.tv_btn_commit).isEnabled = false
        findViewById<TextView>(R.id.tv_phone_region).text = "+${viewModel.areaSelected.value?.isoCode}"

        findViewById<EditText>(R.id.et_user_account).onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if(hasFocus) findViewById<TextView>(R.id.tv_account_hint).visibility = View.INVISIBLE
            }
        }

        // Hides the clear icon and disables commit on empty text, and hides the error hint on any
        // edit so a stale error disappears as soon as the user types.
        findViewById<EditText>(R.id.et_user_account).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                var isNull = TextUtils.isEmpty(s)
                findViewById<ImageView>(R.id.iv_clear_account).visibility = if(isNull) View.INVISIBLE else View.VISIBLE
                findViewById<TextView>(R.id.tv_btn_commit).isEnabled = !isNull
                findViewById<TextView>(R.id.tv_account_hint).visibility = View.INVISIBLE
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        findViewById<TextView>(R.id.tv_switch_register_type).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Each branch clears the field, sets the input type and hint, and preloads the
                // format-error text for the new type while keeping it invisible until a server
                // response shows it.
                when(type){
                    EMAIL -> {
                        type = PHONE
                        findViewById<EditText>(R.id.et_user_account).setHint(R.string.register_account_phone)
                        // Clearing here runs the text watchers, which disables the commit button
                        // again.
                        findViewById<EditText>(R.id.et_user_account).setText("")
                        findViewById<EditText>(R.id.et_user_account).inputType = InputType.TYPE_CLASS_PHONE
                        findViewById<TextView>(R.id.tv_switch_register_type).setText(R.string.register_account_switch_email)
                        findViewById<LinearLayout>(R.id.ll_phone_region).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_account_hint).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.tv_account_hint).setText(R.string.register_account_phone_format_err)
                    }
                    PHONE -> {
                        type = EMAIL
                        findViewById<EditText>(R.id.et_user_account).setHint(R.string.register_account_email_1)
                        findViewById<EditText>(R.id.et_user_account).setText("")
                        findViewById<EditText>(R.id.et_user_account).inputType = InputType.TYPE_CLASS_TEXT
                        findViewById<TextView>(R.id.tv_switch_register_type).setText(R.string.register_account_switch_phone)
                        findViewById<LinearLayout>(R.id.ll_phone_region).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_account_hint).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.tv_account_hint).setText(R.string.register_account_email_format_err)
                    }
                }
            }
        })

        findViewById<ImageView>(R.id.iv_clear_account).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                findViewById<EditText>(R.id.et_user_account).setText("")
            }
        })

        findViewById<TextView>(R.id.tv_btn_commit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                var tempStr = findViewById<EditText>(R.id.et_user_account)
                    .text.toString().trim()
                // Only the existence check starts here; sending the code happens in the
                // checkAccountData observer once the account is reported as free.
                viewModel.checkIsAccount(tempStr)
            }
        })

        // 禁止输入单个空格
        findViewById<EditText>(R.id.et_user_account).filters = arrayOf<InputFilter>(object : InputFilter {
            // Returning "" drops the inserted text and null accepts it unchanged. Only an
            // insertion that is exactly one space is blocked: typing " " is rejected, but pasting
            // "a b" passes.
            override fun filter( source: CharSequence?,  start: Int,  end: Int,  dest: Spanned?,  dstart: Int,  dend: Int): CharSequence? {
                if (" " == source) return  ""
                return  null
            }
        })

        // Inserts dashes into phone numbers only while isFixArea is true. Typing the third digit
        // turns "138" into "138-", and the eighth character turns "138-1234" into "138-1234-",
        // giving a 3-4-4 layout. The append re-enters this watcher, but the new lengths 4 and 9
        // match neither check, so it does not loop.
        findViewById<EditText>(R.id.et_user_account).addTextChangedListener(object : TextWatcher{
            var isDel = false
            override fun afterTextChanged(s: Editable?) {
                val str = s.toString()
                if(type == PHONE && viewModel.isFixArea.value == true){
                    if (!isDel) {
                        if (str.length == 3 && s != null) {
                            s.append("-")
                        }
                        if (str.length == 8 && s != null) {
                            s.append("-")
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // after is the count of characters about to be inserted, so zero means a deletion.
                // Dashes are then not re-added, which lets the user backspace over one.
                isDel = after == 0
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        findViewById<LinearLayout>(R.id.ll_phone_region).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The first tap only requests the codes; the dialog is created in the areaData
                // observer when they arrive.
                if(areaBSDialog == null){
                    viewModel.getPhoneAreaCode()
                }else{
                    areaBSDialog!!.show()
                }
            }
        })

        addLiveDataObsever()
    }

    /**
     * Each observer is bound to this activity's lifecycle, so results are delivered only while it
     * is started. It is called once, from initView.
     */
    fun addLiveDataObsever(){
        //检查账号是否存在 LiveDataObsever
        viewModel.checkAccountData.observe(this, Observer {
            // A non-zero status is a failure. Status 429 shows the same "already registered" hint
            // as an existing account; any other failure toasts the server message if it has one.
            if (it.status != 0) {
                if(429==it.status){
                    findViewById<TextView>(R.id.tv_account_hint).setText(
                        if(type==EMAIL) R.string.register_account_email_find_err
                        else R.string.register_account_phone_find_err)
                    findViewById<TextView>(R.id.tv_account_hint).visibility =View.VISIBLE
                }else if(!TextUtils.isEmpty(it.message)){
                    viewModel.toast(it.message)
                }
            }else{
                if(it.data?.ifexists == true){
                    findViewById<TextView>(R.id.tv_account_hint).setText(
                        if(type==EMAIL) R.string.register_account_email_find_err
                        else R.string.register_account_phone_find_err)
                    findViewById<TextView>(R.id.tv_account_hint).visibility =View.VISIBLE
                }else{
                    // The field is read again when the response arrives and is only trimmed, so
                    // phone dashes added by the formatter are still present in what is sent.
                    var tempStr = findViewById<EditText>(R.id.et_user_account)
                        .text.toString().trim()
                    when(type){
                        EMAIL -> viewModel.sendEmialVCode(tempStr)
                        PHONE -> viewModel.sendPhoneVCode(tempStr)
                    }
                }
            }
        })

        //发送验证码 回調
        viewModel.codeData.observe(this, Observer {
            it?.let {
                if(it.status!=0){
                    // Status 423 shows the format-error hint for the current account type.
                    if(423==it.status){
                        findViewById<TextView>(R.id.tv_account_hint).setText(
                            if(type==EMAIL) R.string.register_account_email_format_err
                            else R.string.register_account_phone_format_err)
                        findViewById<TextView>(R.id.tv_account_hint).visibility =View.VISIBLE
                    }else if(!TextUtils.isEmpty(it.message)){
                        viewModel.toast(it.message)
                    }
                }else{
                    // get code success
                    val area = if (type==PHONE) viewModel.areaSelected.value else null
                    // Read untrimmed here, and dashes are removed only for fixed-area phones, so
                    // "138-1234-5678" becomes "13812345678" before it is passed on.
                    var tempStr = findViewById<EditText>(R.id.et_user_account)
                        .text.toString()
                    if (type==PHONE && viewModel.isFixArea.value == true ) {
                        tempStr = tempStr.replace("-","")
                    }
                    // Account and area were computed and dropped; the code screen takes them.
                    VCodeActivity.startActivity(this, tempStr, area?.countryCode ?: "", area?.let { "+${it.isoCode}" } ?: "")
                }
            }
        })

        //progress 显示
        viewModel.isload.observe(this, Observer {
            // True shows the progress dialog and false dismisses it, so every request toggled by
            // the view model blocks the screen while it runs.
            if(it) showProgressDialog() else cancelProgressDialog()
        })

        //area code 回調
        viewModel.areaData.observe(this, Observer {
            it?.let {
                if(it.status!=0) viewModel.toast(it.message)
                else {  //show areabsdialog
                    // Built only after a successful load and kept in areaBSDialog, so later taps
                    // on the region row show it without another request.
                    areaBSDialog = AreaBSDialog(this,viewModel)
                    areaBSDialog!!.show()
                }
            }
        })

        //change areabean
        viewModel.areaSelected.observe(this, Observer {
            it?.let {
                // A new region clears the account field, so a number typed for the previous region
                // is not kept, and the prefix label is updated.
                findViewById<EditText>(R.id.et_user_account).setText("")
                findViewById<TextView>(R.id.tv_phone_region).text = "+${it.isoCode}"
            }
        })
    }

    override fun onResume() {
        super.onResume()
        try {
            // Focus and the soft keyboard are requested after an 800 ms delay, and the guard skips
            // this when the activity is finishing. Any throwable from posting is only printed.
            findViewById<EditText>(R.id.et_user_account).postDelayed({
                if (context == null || context.isFinishing || findViewById<EditText>(R.id.et_user_account) == null) return@postDelayed
                findViewById<EditText>(R.id.et_user_account).isFocusable = true;
                findViewById<EditText>(R.id.et_user_account).isFocusableInTouchMode = true;
                findViewById<EditText>(R.id.et_user_account).requestFocus();
                Utils.showSoftInput(context)
            },800)
        }catch (th : Throwable){
            th.printStackTrace()
        }
    }
}
