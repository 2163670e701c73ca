/*
 * Shows the user's account: score, its cash value, the withdrawal limit, today's score and a
 * countdown until that score expires, with three tabbed fragment pages below. initView builds the
 * pager and tabs, then initListener wires the clicks, and initData subscribes to the view model's
 * LiveData before asking it to load account info and new-user gift status. Each AccountBean
 * emission is kept in mAccountBeanData, which initAccountInfo renders and which the app-wide
 * dataIntent observer patches in place when limit or score change elsewhere. One CountDownTimer
 * held in timeCount drives the expiry text and is cancelled in onDestroy.
 */
package com.daltavex.allfree.ui.account

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.google.android.material.tabs.TabLayout
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.getRColor
import com.daltavex.allfree.ext.putObjectExt
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.AccountBean
import com.daltavex.allfree.model.NewGiftInfoBean
import com.daltavex.allfree.ui.account.bind.accountModule
import com.daltavex.allfree.ui.account.viewmodel.AccountViewModel
import com.daltavex.allfree.ui.adapter.VPAdapter
import com.daltavex.allfree.utils.DateHelper
import com.daltavex.allfree.utils.UMengHelper
import com.daltavex.allfree.view.dialog.ComicRedBagDialog
import com.daltavex.allfree.view.dialog.CustomDialog

import kotlinx.android.synthetic.main.activity_account.*

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class AccountActivity : SwipeBackActivity() {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, AccountActivity::class.java))
        }
    }

    /**
     * Lazily extends the parent container with accountModule; viewModel below is resolved from
     * this container.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(accountModule)
    }
    override val layoutId = R.layout.activity_account
    private val viewModel: AccountViewModel by instance()

    /**
     * Latest account data, null until the first emission; it is also handed to
     * AccountScore2CashActivity under "intent_bean".
     */
    private var mAccountBeanData: AccountBean? = null
    private var vpAdapter: VPAdapter? = null
    private var timeCount: CountDownTimer? = null

    override fun initView(savedInstanceState: Bundle?) {
        tool_bar.setTextCenter(getString(R.string.account_title))
        tool_bar.tvCenter?.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
        tool_bar.tvCenter?.typeface = Typeface.DEFAULT_BOLD
        tv_cash.text = getString(R.string.account_my_cash, "0")
        val titles = arrayOf(getString(R.string.account_integral_detail), getString(R.string.account_take_cash_detail), getString(R.string.account_allow_cash_detail))
        vpAdapter = VPAdapter(supportFragmentManager).apply {
            addFragment(AccountScoreFragment(), titles[0])
            addFragment(AccountCashFragment(), titles[1])
            addFragment(AccountLimitFragment(), titles[2])
        }
        view_pager.adapter = vpAdapter
        // A limit of 3 with three pages keeps every tab's fragment alive while switching.
        view_pager.setOffscreenPageLimit(3)
        tab_pager.apply {
            setTabMode(TabLayout.MODE_FIXED)
            setTabGravity(TabLayout.GRAVITY_CENTER)
            setTabMinWidth(dp2px(this@AccountActivity, 140f))
            setTabMaxWidth(dp2px(this@AccountActivity, 142f))
            setTabs(view_pager, titles, getRColor(resources, R.color.colorWhite6), getRColor(resources, R.color.colorWhite), 16)
            setSelectChangeSize(true, 16, 16)
            setShapeSpace(dp2px(this@AccountActivity, 30f))
            setShapeColor(getRColor(resources, R.color.color_FFD73B))
            setIndicatorShapeHeight(dp2px(this@AccountActivity, 4f))
            setShapeRadius(dp2px(this@AccountActivity, 2f))
            setSelectIsbold(true)
            setTabSelected(0)
            create()
        }

        // Listeners are wired before initData starts the first load.
        initListener()
        initData()
    }

    fun initListener() {
        loadingView.setOnTryAgainOnClickListener {
            // Retry shows progress again and reloads after 500 ms; the outcome returns through the
            // dataLoadView and mAccountBean observers.
            loadingView.setProgress(true, false, "")
            loadingView.postDelayed({
                viewModel.getUserAccountInfo()
            }, 500)
        }

        tv_take_cash.setOnClickListener { //立即提现
            UMengHelper.getInstance().onEventMypageClick(context, tv_take_cash, "立即提现")
            // mAccountBeanData is still null if the button is tapped before the first load, so the
            // bundle may carry no bean; the null check below skips the extras in that case.
            val bundle = Bundle().putObjectExt("intent_bean", mAccountBeanData)
            val intent = Intent(this@AccountActivity, AccountScore2CashActivity::class.java)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            startActivity(intent)
            overridePendingTransition(R.anim.activity_switch_push_left_in, R.anim.activity_switch_push_left_out)
        }
        iv_countdown_tips.setOnClickListener { CustomDialog(this).showIntegralOverTimeDialog() }
        iv_quota.setOnClickListener { CustomDialog(this).showQuotaDescriptionDialog() }
    }

    //初始化数据源
    fun initData() {
        viewModel.mAccountBean.observe(this, Observer<AccountBean> { data ->
            mAccountBeanData = data
            initAccountInfo()
            // rate!! throws if the server omits rate; the rate is shown as a whole number.
            tv_scale.text = getString(R.string.account_rate, data.rate!!.toInt())
            tv_score_today.text = data.score_today.toString()
            tv_total_score.text = data.total_score.toString()
            if (data.is_new) {
                tv_one_yuan_tips.visibility = View.VISIBLE
            } else {
                tv_one_yuan_tips.visibility = View.INVISIBLE
            }

            if (data.score_today_expire > 0) { //大于0说明有倒计时
                ll_countdown.visibility = View.VISIBLE
                // A later update cancels the existing timer and replaces it, so its length and the
                // score in its text follow the latest data.
                if (timeCount != null) {
                    timeCount?.cancel()
                    // The timer length is the time from the server's clock to the next early
                    // morning, so it ends when today's score expires; score_today_expire only
                    // feeds the text.
                    timeCount = getCountDownTimer(data.score_today_expire, DateHelper.getMillisNextEarlyMorning(data.servers_time))
                    timeCount?.start()
                } else {
                    timeCount = getCountDownTimer(data.score_today_expire, DateHelper.getMillisNextEarlyMorning(data.servers_time))
                    timeCount?.start()
                }
            } else {
                ll_countdown.visibility = View.GONE
            }
        })

        viewModel.newUserGiftInfo.observe(this, Observer<NewGiftInfoBean> {
            // A null gift compares false through the safe call, so the dialog opens only for a
            // gift with is_got equal to 0.
            if (it?.is_got == 0) {
                ComicRedBagDialog(context, it, 2, {
                    // After the dialog's callback, account info is reloaded and the cash-out
                    // screen is opened 100 ms later, without the bean extra.
                    tool_bar.postDelayed({
                        viewModel.getUserAccountInfo()
                        startActivity(Intent(context, AccountScore2CashActivity::class.java))
                        overridePendingTransition(R.anim.activity_switch_push_left_in, R.anim.activity_switch_push_left_out)
                    }, 100L)
                }).show()
            }
        })

        // 0: loading, 1: complete, 2: failed
        viewModel.dataLoadView.observe(this, Observer<Int> {
            when (it) {
                0 -> {
                    loadingView.setProgress(true, false, "")
                }
                1 -> {
                    loadingView.setProgress(false, false, "")
                    loadingView.visibility = View.GONE
                }
                2 -> {
                    loadingView.setProgress(false, true, "")
                }
            }
        })
        // Both requests are issued after the observers are registered; their results arrive
        // through them.
        viewModel.getUserAccountInfo()
        viewModel.queryNewUserGift()
        App.INSTANCE.dataIntent.observe(this, Observer<Intent> {
            // Broadcasts that arrive before the first account load are ignored, since there is
            // nothing to patch yet.
            if (mAccountBeanData == null) return@Observer
            // The null-safe equals makes a missing action compare false, so only this action
            // updates the data.
            if (it?.action.equals("ACTION_LIMIT_SCORE_CHANGE")) {
                try {
                    if (it.hasExtra("limit")) {
                        // hasExtra guards absence; the default is used only if the extra holds
                        // another type.
                        this.mAccountBeanData?.limit = it.getDoubleExtra("limit", 0.0)
                    }
                    if (it.hasExtra("score")) {
                        this.mAccountBeanData?.score = it.getLongExtra("score", 0L)
                    }
                    // Re-renders score, cash and limit only; today's score and the countdown keep
                    // their earlier values.
                    initAccountInfo()
                } catch (e: Exception) {
                    // Any failure is printed and the screen keeps its previous values.
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Ticks every 1000 ms from millisInFuture down to zero; scoreTodayExpire is captured for the
     * text.
     */
    private fun getCountDownTimer(scoreTodayExpire: Long, millisInFuture: Long): CountDownTimer {
        return object : CountDownTimer(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Ticks are ignored once the activity is finishing, so views of a closing screen
                // are not touched.
                if (context == null || context.isFinishing) return
                // Milliseconds become whole seconds before formatting, e.g. 3,725,400 ms gives
                // 3725 seconds.
                val countDownTimeStr = DateHelper.getInstance().formatHourMinuteSecondTime(millisUntilFinished / 1000)
                tv_countdown.text = getString(R.string.account_integral_countdown, scoreTodayExpire, countDownTimeStr)
            }

            override fun onFinish() {
                if (context == null || context.isFinishing) return
                cancel()
                // The countdown row is hidden when time runs out.
                ll_countdown.visibility = View.GONE
            }
        }
    }

    private fun initAccountInfo() {
        mAccountBeanData?.let { data->
            tv_score.text = data.score.toString()
            // Cash is score divided by rate, rounded half-up to two decimals, e.g. score 1234 at
            // rate 100 gives 12.34; score!! and rate!! throw if either is null.
            tv_cash.text = context.getString(R.string.take_cash_money_tips, Utils.formatDoubleHalfUp2(data.score!! / data.rate!!.toDouble()))
            // Below 100 points the cash line is hidden, e.g. a score of 99 hides it and 100 shows
            // it.
            if (data.score!! < 100) {
                tv_cash.visibility = View.GONE
            } else {
                tv_cash.visibility = View.VISIBLE
            }
            // limit!! throws if the server omits limit.
            tv_limit.text = Utils.formatDoubleHalfUp2(data.limit!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops further ticks after the screen is gone; the field is cleared as
        // well.
        timeCount?.cancel()
        timeCount = null
    }

    /**
     * Returns true so the base class uses a black status bar for this screen.
     */
    override fun isBlackStatusBar(): Boolean {
        return true
    }
}
