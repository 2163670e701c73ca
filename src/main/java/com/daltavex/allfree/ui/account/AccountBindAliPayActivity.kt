/*
 * Screen that withdraws a chosen cash amount to an Alipay account, binding the account first if
 * none is stored. initView reads the account and the cash option from the intent, then initData
 * registers LiveData observers before it either fetches the account or fills the form directly.
 * setAliPayInfo switches the form between an editable bind form and a locked, masked view, and
 * isBindAccount decides which one is shown. takeCashApply validates the form and calls
 * postAccountWithdrawData. The withdraw observer then publishes the new limit and score through
 * App.INSTANCE.dataIntent and closes the screen.
 */
package com.daltavex.allfree.ui.account

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.putObjectExt
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.AccountBean
import com.daltavex.allfree.model.AccountScore2CashBean
import com.daltavex.allfree.ui.account.bind.accountModule
import com.daltavex.allfree.ui.account.viewmodel.AccountViewModel
import com.daltavex.allfree.ui.mine.UserFeedBackNewActivity
import com.daltavex.allfree.ui.webview.WebActivity
import com.daltavex.allfree.utils.FaceConversionUtil
import com.daltavex.allfree.utils.UMengHelper
import com.daltavex.allfree.view.dialog.CustomDialog

import kotlinx.android.synthetic.main.activity_account_bind_alipay.*

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class AccountBindAliPayActivity : SwipeBackActivity() {

    /**
     * Null until it is set from the intent extra or from viewModel.mAccountBean; isBindAccount
     * treats null as unbound.
     */
    private var mAccountBeanData: AccountBean? = null

    /**
     * Built lazily on the parent graph with accountModule imported, so viewModel is only resolved
     * on its first use.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(accountModule)
    }

    private val viewModel: AccountViewModel by instance()

    /**
     * Keeps a default instance when no intent_other extra is passed, so cash and score still have
     * values to show and send.
     */
    private var mTypeBean = AccountScore2CashBean()

    override val layoutId: Int = R.layout.activity_account_bind_alipay

    override fun initView(savedInstanceState: Bundle?) {
        // Both extras are optional and are cast without a check, so a value of the wrong type
        // throws ClassCastException here.
        if (intent.hasExtra("intent_bean")) {
            mAccountBeanData = intent.getSerializableExtra("intent_bean") as AccountBean
        }
        if (intent.hasExtra("intent_other")) {
            mTypeBean = intent.getSerializableExtra("intent_other") as AccountScore2CashBean
        }
        tool_bar.setTextCenter(getString(R.string.take_cash_to_ali_pay))
        tool_bar.tvCenter?.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
        tool_bar.tvCenter?.typeface = Typeface.DEFAULT_BOLD

        tv_select_cash.text = getString(
            R.string.take_cash_unit_yuan, Utils.getDecimalFormatString(
                mTypeBean.cash
            )
        )

        // Listeners and text spans are set up before initData, which may fill the form at once
        // from the intent bean.
        initListener()
        initData()
    }

    private fun initListener() {
        spannablePrivacy()
        spannableTips()
        tv_apply.setOnClickListener {
            UMengHelper.getInstance()
                .onEventMypageClick(context, it, "提现至支付宝-绑定账号并提现")
            takeCashApply()
        }
    }

    fun initData() {
        // The observers are registered before getUserAccountInfo is called below, so the fetched
        // account always reaches setAliPayInfo.
        viewModel.mAccountBean.observe(this, Observer {
            mAccountBeanData = it
            setAliPayInfo()
        })
        viewModel.mAccountWithdrawBean.observe(this, Observer {
            viewModel.toast(R.string.take_cash_success)
            // Sends the limit and score returned by the server to App.INSTANCE.dataIntent under
            // the action ACTION_LIMIT_SCORE_CHANGE, for any observer of that LiveData, before this
            // screen finishes.
            App.INSTANCE.dataIntent.value =
                Intent("ACTION_LIMIT_SCORE_CHANGE").putExtra("limit", it.limit)
                    .putExtra("score", it.score)
            finish()
        })
        viewModel.dataLoadView.observe(this, Observer {
            // State 0 shows progress, 1 hides loadingView and dismisses the progress dialog, and 2
            // dismisses the dialog and calls setProgress with its second flag true; any other
            // value is ignored.
            when (it) {
                0 -> {
                    loadingView.setProgress(true, false, "")
                }
                1 -> {
                    loadingView.setProgress(false, false, "")
                    loadingView.visibility = View.GONE
                    cancelProgressDialog()
                }
                2 -> {
                    cancelProgressDialog()
                    loadingView.setProgress(false, true, "")
                }
            }
        })

        // With no bean from the intent the account is fetched, and loadingView is then hidden by
        // state 1; with a bean the form is filled and loadingView is hidden here.
        if (null == mAccountBeanData) {
            viewModel.getUserAccountInfo()
        } else {
            setAliPayInfo()
            loadingView.visibility = View.GONE
        }
    }

    /**
     * The form state follows isBindAccount. When the account is not bound, the fields are editable
     * and the confirm-account row is shown. Otherwise the fields are locked and the name is shown
     * masked.
     */
    private fun setAliPayInfo() {
        if (!isBindAccount()) {
            et_name.setText("")
            et_name.isEnabled = true
            et_account.setText("")
            et_name.isEnabled = true
            et_account.isEnabled = true
            ll_account_sure.visibility = View.VISIBLE
            view_account_sure.visibility = View.VISIBLE
            tv_apply.text = context.getString(R.string.take_cash_confirm)

        } else {
            // The stored name is masked by toRegexString, while the account is shown unmasked.
            et_name.setText(toRegexString(mAccountBeanData?.alipay_name ?: ""))
            et_name.isEnabled = false
            et_account.setText(mAccountBeanData?.alipay_user)
            et_name.isEnabled = false
            et_account.isEnabled = false
            ll_account_sure.visibility = View.GONE
            view_account_sure.visibility = View.GONE
            tv_apply.text = context.getString(R.string.take_cash_confirm2)

        }
    }

    /**
     * Any open keyboard is closed first, so it does not cover the toast or the dialog that
     * follows.
     */
    private fun takeCashApply() {
        if (et_name.hasFocus()) {
            hideKeyBoard(et_name)
        }
        if (et_account.hasFocus()) {
            hideKeyBoard(et_account)
        }
        if (et_account_sure.hasFocus()) {
            hideKeyBoard(et_account_sure)
        }
        val isBinded = isBindAccount()
        var nameStr = ""
        var accountStr = ""
        var accountSureStr = ""
        // A bound account skips form checks and sends the stored values; the !! calls cannot fail
        // because isBindAccount has just confirmed that both values are non-empty.
        if (isBinded) {
            if (!cb_user_agreement.isChecked) {
                toast(R.string.take_cash_tips_agreement)
                return
            }
            showProgressDialog(getString(R.string.msg_waiting))
            val cash = mTypeBean.cash
            val score = mTypeBean.score
            viewModel.postAccountWithdrawData(
                cash,
                score,
                2,
                mAccountBeanData?.alipay_user!!,
                mAccountBeanData?.alipay_name!!
            )
        } else {
            try {
                // The trim predicate strips spaces and control characters (every char up to
                // U+0020) from both ends, so text made only of whitespace counts as empty below.
                nameStr = et_name.text.toString().trim { it <= ' ' }
                accountStr = et_account.text.toString().trim { it <= ' ' }
                accountSureStr = et_account_sure.text.toString().trim { it <= ' ' }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The checks run in a fixed order (name, account, confirmation, match, then
            // agreement), and only the first failure is reported with a toast.
            if (TextUtils.isEmpty(nameStr)) {
                toast(R.string.take_cash_name_tips)
                return
            } else if (TextUtils.isEmpty(accountStr)) {
                toast(R.string.take_cash_account_tips)
                return
            } else if (TextUtils.isEmpty(accountSureStr)) {
                toast(R.string.take_cash_account_tips2)
                return
            } else if (accountStr != accountSureStr) {
                toast(R.string.take_cash_account_tips3)
                return
            }
            if (!cb_user_agreement.isChecked) {
                toast(R.string.take_cash_tips_agreement)
                return
            } else {
                // The request is sent only from the dialog's confirm button, so dismissing the
                // dialog sends nothing; accountStr and nameStr are the validated, trimmed values.
                CustomDialog(this)
                    .setLeftRightMarginOver(dp2px(38))
                    .setCenterTitle(getString(R.string.take_cash_bind_alipay_warning))
                    .setConfirmBtnOnly(getString(R.string.btn_sure)) {
                        showProgressDialog(getString(R.string.msg_waiting))
                        viewModel.postAccountWithdrawData(
                            mTypeBean.cash,
                            mTypeBean.score,
                            2,
                            accountStr,
                            nameStr
                        )
                    }
                    .showManager()
            }
        }
    }

    /**
     * Bound means that both alipay_user and alipay_name are non-null and non-empty; a null bean or
     * either value missing counts as unbound.
     */
    private fun isBindAccount(): Boolean {
        return if (!TextUtils.isEmpty(mAccountBeanData?.alipay_user)) {
            !TextUtils.isEmpty(mAccountBeanData?.alipay_name)
        } else {
            false
        }
    }

    /**
     * Each of the two ranges gets a colour span and a clickable span with the same bounds. The
     * fixed offsets 6 to 12 and 13 to the end assume that the ali_pay_deal text is at least 13
     * characters long, otherwise setSpan throws.
     */
    private fun spannablePrivacy() {
        val ss = SpannableString(getString(R.string.ali_pay_deal))
        val span = ForegroundColorSpan(Color.parseColor("#6491D9"))
        val span2 = ForegroundColorSpan(Color.parseColor("#6491D9"))
        ss.setSpan(span, 6, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        ss.setSpan(span2, 13, ss.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val spanUserAgreement = object : ClickableSpan() {
            // Removing the underline leaves the colour spans as the only sign that the text is
            // clickable.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }

            override fun onClick(view: View) {
                // An empty link constant makes the tap do nothing.
                if (!TextUtils.isEmpty(Constants.user_agreement)) {
                    WebActivity.startActivity(
                        context,
                        Constants.user_agreement
                    )
                }
            }
        }
        val spanUserPrivacy = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }

            override fun onClick(view: View) {
                if (!TextUtils.isEmpty(Constants.user_ysxy)) {
                    WebActivity.startActivity(
                        context,
                        Constants.user_ysxy
                    )
                }
            }
        }
        ss.setSpan(spanUserAgreement, 6, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        ss.setSpan(spanUserPrivacy, 13, ss.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is needed for ClickableSpan taps to reach onClick; highlightColor
        // sets the colour of the pressed link.
        tv_privacy.movementMethod = LinkMovementMethod.getInstance()
        tv_privacy.highlightColor = Color.parseColor("#36969696")
        tv_privacy.text = ss
    }


    /**
     * The tips header and list are shown only when withdraw_alipay_notice is non-empty, otherwise
     * both are hidden.
     */
    private fun spannableTips() {
        if (Utils.isNotEmpty(Constants.withdraw_alipay_notice)) {
            tv_tips.visibility = View.VISIBLE
            ll_tips.visibility = View.VISIBLE
            // Old rows are cleared first, so calling this again does not add duplicate rows.
            ll_tips.removeAllViews()
            // One TextView is inflated per notice string, and each string is parsed by
            // FaceConversionUtil.parseFaq into clickable text.
            Constants.withdraw_alipay_notice!!.forEach {
                val textView = LayoutInflater.from(this)
                    .inflate(R.layout.item_account_scrore_2_cash_footer_tips, null)
                        as TextView
                textView.movementMethod = LinkMovementMethod.getInstance()
                textView.text = FaceConversionUtil.parseFaq(it, object : FaceConversionUtil.FaqCallback {
                    override fun onSuccess(action: String?) {
                        // Only the actions "invite" and "feedback" open a screen; any other or
                        // null action is ignored.
                        when (action) {
                            "invite" -> {
                                // The invite page receives its url and agreement values through
                                // putObjectExt, and the result is null-checked before being added
                                // to the intent.
                                val bundle = Bundle().putObjectExt(
                                    "url",
                                    Constants.user_invite_url
                                )
                                    .putObjectExt(
                                        "agreement",
                                        true
                                    )
                                val intent = Intent(this@AccountBindAliPayActivity, WebActivity::class.java)
                                if (bundle != null) {
                                    intent.putExtras(bundle)
                                }
                                startActivity(intent)
                                overridePendingTransition(
                                    R.anim.activity_switch_push_left_in,
                                    R.anim.activity_switch_push_left_out
                                )
                            }
                            "feedback" -> {
                                startActivity(Intent(this@AccountBindAliPayActivity, UserFeedBackNewActivity::class.java))
                                overridePendingTransition(
                                    R.anim.activity_switch_push_left_in,
                                    R.anim.activity_switch_push_left_out
                                )
                            }

                        }
                    }
                })
                ll_tips.addView(textView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        } else {
            tv_tips.visibility = View.GONE
            ll_tips.visibility = View.GONE
        }
    }


    /**
     * Replaces every character except the last with an asterisk, so "Alice" becomes "****e". A
     * one-character name, or an empty one, becomes a single "*", since neither has more than one
     * character.
     */
    private fun toRegexString(str: String): String {
        var resultStr = str
        try {
            val begin = 1
            if (str.length > begin) {
                val endStr = str.substring(str.length - begin)

                // The class [\s\S] matches any character, line breaks included, so every character
                // before the last is replaced.
                val middleStr = str.substring(0, str.length - begin).replace("[\\s\\S]".toRegex(), "*")
                resultStr = "$middleStr$endStr"
            } else {
                resultStr = "*"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return resultStr
    }


    override fun isBlackStatusBar(): Boolean
        = true

}
