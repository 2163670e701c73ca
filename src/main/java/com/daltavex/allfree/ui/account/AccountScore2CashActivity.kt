/*
 * Shows the options for turning points into cash and walks a tapped option through a series of
 * checks before opening the withdrawal screen. `initView` reads any `AccountBean` passed in the
 * intent, builds the list and calls `initData` to attach the view-model observers; `onRefresh`
 * then requests data. Without account data the load takes two steps: the account-info observer
 * stores the result and then asks for the cash types, and that observer fills the adapter. The
 * flags `isRefresh` and `isGetUserAccountInfo` are shared with the `dataLoadView` observer to
 * decide when the full-screen loading view changes. App-wide intents update the score and limit
 * and the real-name status while the screen is open.
 */
package com.daltavex.allfree.ui.account

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSON
import com.canyinghao.canokhttp.CanOkHttp
import com.canyinghao.canokhttp.callback.CanSimpleCallBack
import com.canyinghao.canrecyclerview.LinearLayoutManagerFix
import com.canyinghao.canrefresh.CanRefreshLayout
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.putObjectExt
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.AccountBean
import com.daltavex.allfree.model.AccountScore2CashBean
import com.daltavex.allfree.model.ReadTimeBean
import com.daltavex.allfree.model.ResultBean
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.model.UserIdCardStatusBean
import com.daltavex.allfree.ui.account.bind.accountModule
import com.daltavex.allfree.ui.account.viewmodel.AccountViewModel
import com.daltavex.allfree.ui.adapter.AccountScore2CashAdapter
import com.daltavex.allfree.ui.mine.BindPhoneActivity
import com.daltavex.allfree.ui.mine.UserVerifiedActivity
import com.daltavex.allfree.utils.UncheckedUtil
import com.daltavex.allfree.view.dialog.CustomDialog
import kotlinx.android.synthetic.main.activity_account_score_2_cash.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class AccountScore2CashActivity : SwipeBackActivity() ,CanRefreshLayout.OnRefreshListener,
    AccountScore2CashAdapter.OnItemClickListener{
    /**
     * The scope extends the parent container and adds `accountModule`, and `viewModel` below is
     * resolved from it.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(accountModule)
    }

    override val layoutId: Int
        get() = R.layout.activity_account_score_2_cash

    private val viewModel: AccountViewModel by instance()

    private var mAdapter: AccountScore2CashAdapter?=null
    /**
     * Comes from the launching intent or from the account-info observer. It becomes the adapter
     * header, its score and limit are checked in `onClick`, and limit-change intents change it in
     * place.
     */
    var mAccountBeanData: AccountBean? = null
    /**
     * Requested on every refresh and on every `onResume`; its `today` value is turned into whole
     * minutes by `getReadTime`.
     */
    private var mReadTimeBean: ReadTimeBean? = null
    /**
     * A null value means the real-name status is not known yet, so `onClick` fetches it before
     * going on.
     */
    var userIdCardStatusBean: UserIdCardStatusBean?=null

    /**
     * Is true only after a pull-to-refresh. While it is true, the `dataLoadView` observer leaves
     * the full-screen loading view alone; the try-again handler sets it back to false.
     */
    var isRefresh = false
    /**
     * Marks that the current load started with account info, so the success state of that first
     * step does not hide the loading view before the cash types arrive.
     */
    private var isGetUserAccountInfo =false

    override fun initView(savedInstanceState: Bundle?) {
        if(intent.hasExtra("intent_bean")){
            // The unchecked `as` cast throws if this extra is null or is not an `AccountBean`.
            mAccountBeanData  =intent.getSerializableExtra("intent_bean") as AccountBean
        }
        tool_bar.setTextCenter(getString(R.string.take_cash_by_integral))
        tool_bar.tvCenter?.setTextColor(ContextCompat.getColor(context,R.color.colorWhite))
        tool_bar.tvCenter?.typeface = Typeface.DEFAULT_BOLD
        mAdapter =  AccountScore2CashAdapter(can_content_view)
        can_content_view.layoutManager = LinearLayoutManagerFix(context)
        // While the list is empty the recycler shows `loadingView`, which displays progress until
        // the first result comes in.
        can_content_view.setEmptyView(loadingView)
        can_content_view.adapter  =mAdapter
        // Only a pull sets `isRefresh` before it delegates. The direct `onRefresh()` call in
        // `initView` leaves it false, so the first load drives the loading view.
        refresh.setOnRefreshListener(object : CanRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                isRefresh = true
                this@AccountScore2CashActivity.onRefresh()
            }
        })
        refresh.setRefreshEnabled(true)
        loadingView.setProgress(true, false, "")
        initData()
        onRefresh()
        // Fetches the real-name status in the background with no dialog. Because the bean is null,
        // the response only stores the status and does not navigate.
        getUserRealNameStatus(false,null)
    }

    /**
     * Without account data it asks for account info first, and the `mAccountBean` observer then
     * asks for the cash types. The read time is requested on every refresh, whichever branch runs.
     */
    override fun onRefresh() {
        if(mAccountBeanData ==null){
            isGetUserAccountInfo =true
            viewModel.getUserAccountInfo()
        }else{
            isGetUserAccountInfo =false
            viewModel.getAccount2CashTypeData()
        }
        viewModel.getReadTime()
    }

    fun initData() {
        mAdapter?.onClickListener = this
        // Try-again clears `isRefresh` so the loading states apply again, then reloads after 500
        // ms.
        loadingView.setOnTryAgainOnClickListener(View.OnClickListener {
            loadingView.setProgress(true, false, "")
            loadingView.postDelayed(
                {
                    isRefresh = false
                    onRefresh()
                },
                500
            )
        })
        viewModel.mAccountBean.observe(this,{
            mAccountBeanData =it
            viewModel.getAccount2CashTypeData()
        })

        // Each result resets the header to the current account data and the footer to the withdraw
        // notices, then shows the options two to a row.
        viewModel.mAccountScore2CashBeans.observe(this,{
            refresh.refreshComplete()
            mAdapter?.header = mAccountBeanData
            mAdapter?.footer = Constants.withdraw_notice?.toMutableList()
            mAdapter?.setList(rePackageData(it))
        })

        // State 0 shows progress. State 1 hides the loading view. State 2 stops the refresh
        // spinner and, unless this is a pull-to-refresh, sets `loadingView` with its second flag
        // on.
        viewModel.dataLoadView.observe(this, {
            when (it) {
                0 -> {
                    if (!isRefresh) loadingView.setProgress(true, false, "")
                }
                1 -> {
                    // The success state that ends the account-info step only clears the flag. A
                    // cash-types request follows, and its success state is the one that hides the
                    // loading view.
                    if (isGetUserAccountInfo) {
                        isGetUserAccountInfo =false
                    } else if (!isRefresh) {
                        loadingView.setProgress(false, false, "")
                        loadingView.visibility = View.GONE
                    }
                }
                2 -> {
                    refresh.refreshComplete()
                    if (!isRefresh) loadingView.setProgress(false, true, "")
                }
            }
        })

        viewModel.mReadTime.observe(this,{
            mReadTimeBean = it
        })

        App.INSTANCE.dataIntent.observe(this, Observer { intent ->
            if ("ACTION_LIMIT_SCORE_CHANGE" == intent?.action) {
                try {
                    // The score and limit are changed only when account data is already loaded,
                    // and a missing extra keeps the old value. Row 0 is the header, so only that
                    // row is redrawn.
                    mAccountBeanData?.let{ bean ->
                        if (intent.hasExtra("limit")) {
                            bean.limit = intent.getDoubleExtra("limit", 0.0)
                        }
                        if (intent.hasExtra("score")) {
                            bean.score = intent.getLongExtra("score", 0L)
                        }
                        mAdapter?.notifyItemChanged(0)
                    }
                    // Cash types are fetched again even when no account data was changed.
                    viewModel.getAccount2CashTypeData()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }else if("ACTION_REALNAME_VERIFI_SUCCESS" == intent?.action){
                val bean = if (intent.hasExtra("intent_bean")) UncheckedUtil.cast<UserIdCardStatusBean>(
                    intent.getSerializableExtra(
                        "intent_bean"
                    )
                ) else null
                if (bean != null) {
                    userIdCardStatusBean = bean
                } else {
                    //重新查询
                    userIdCardStatusBean = null
                    getUserRealNameStatus(false,null)
                }
            }
        })
    }

    /**
     * The checks run in order and the first failing one shows a dialog or screen and returns:
     * login, phone binding, score, limit, reading time for new options, then real-name status. For
     * example, with 500 points and an option that costs 1000, the need-integral dialog opens.
     */
    override fun onClick(bean: AccountScore2CashBean) {
        val userInfo = App.INSTANCE.getUserInfo()
        if (!checkLogin(userInfo)) return
        if (!checkTelBind(userInfo)) return
        // When account data is missing, the score counts as 0 and the limit as 0.0, so any option
        // with a positive score or cash value is refused.
        if ((mAccountBeanData?.score?:0L) < bean.score) {
            CustomDialog(this).showNeedIntegralDialog()
            return
        }
        if ((mAccountBeanData?.limit?:0.0) < bean.cash) {
            CustomDialog(this).showNeedQuotaDialog()
            return
        }
        val readTime = getReadTime()
        // Options marked new need 10 minutes of reading today. With 3 minutes read, the dialog is
        // given 7.
        if (bean.is_new&&readTime < 10){
            CustomDialog(this).showReadTimeDialog(10 - readTime)
            return
        }

        // A known status leads straight to `AccountBindAliPayActivity` or to verification.
        // Otherwise the status is fetched with this bean, and the callback runs the same branch.
        if (userIdCardStatusBean != null) {
            if(userIdCardStatusBean!!.isBind){
                val bundle = Bundle()
                val put = bundle.putObjectExt("intent_other",bean)
                val intent = Intent(context, AccountBindAliPayActivity::class.java)
                put.let {
                    if(null != it) intent.putExtras(it)
                }
                startActivity(intent)
                overridePendingTransition(R.anim.activity_switch_push_left_in, R.anim.activity_switch_push_left_out)
            }else{
                UserVerifiedActivity.startActivity(context,userIdCardStatusBean)
            }
        } else {
            showProgressDialog("获取认证数据中...")
            getUserRealNameStatus(true,bean)
        }
    }

    /**
     * Only a user whose `ismkxq` equals 1 passes; a null user or any other value opens
     * `BindPhoneActivity` instead.
     */
    private fun checkTelBind(userBean: UserBean?): Boolean {
        if(null == userBean||userBean.ismkxq !=1) {
            BindPhoneActivity.startActivity(context,null)
            return false
        }
        return true
    }

    private fun spanSizeLookup(size: Int) {
    }

    /**
     * Integer division turns milliseconds into whole minutes: 725000 ms becomes 12. A negative
     * result is clamped to 0.
     */
    private fun getReadTime(): Long {
        val m: Long = try {
            (mReadTimeBean?.today?:0L) / 1000L / 60
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
        return if (m < 0) 0 else m
    }
    /**
     * 获取认证状态
     * @param isCancelPr  true-结束时关闭loading  false-不处理loading
     */
    private fun getUserRealNameStatus(isCancelPr: Boolean,bean: AccountScore2CashBean?) {
        // When there is no logged-in user, the method returns before any request is sent.
        val userInfo = App.INSTANCE.getUserInfo()?:let {
            if(isCancelPr)  showProgressDialog()
            return
        }
        CanOkHttp.getInstance()
                .addHeader("access-token", userInfo.access_token)
                .add("client-version", Utils.getVersion())
                .setCacheType(0)
                .setTag(context)
                .url(Api.getUrlByinterfaceapi("idauth_realnameinfo"))
                .get().setCallBack(object : CanSimpleCallBack() {
                    override fun onResponse(result: Any) {
                        // The response can arrive after the activity has started finishing, so
                        // nothing is touched in that case.
                        if (null != context && !context.isFinishing) {
                            if(isCancelPr) {
                                cancelProgressDialog()
                            }
                            // A body that fails to parse is ignored silently. The stored status is
                            // replaced only when `status` is 0, so other responses keep the
                            // earlier value.
                            var resultBean: ResultBean? = null
                            try {
                                resultBean = JSON.parseObject(
                                        result.toString(),
                                        ResultBean::class.java
                                )
                            }catch (e: Exception){}
                            if(null != resultBean){
                                try {
                                    if(null !=resultBean.status &&resultBean.status ==0) {
                                        userIdCardStatusBean = JSON.parseObject(
                                                resultBean.data,
                                                UserIdCardStatusBean::class.java
                                        )
                                    }
                                }catch (e: Throwable){
                                    e.printStackTrace()
                                }
                            }
                            // Navigation happens only when a tapped bean was passed in, that is,
                            // on the path from `onClick`.
                            if(null  != userIdCardStatusBean&&null !=bean) {
                                if(userIdCardStatusBean!!.isBind){
                                    val bundle = Bundle()
                                    val put = bundle.putObjectExt("intent_other",bean)
                                    val intent = Intent(context, AccountBindAliPayActivity::class.java)
                                    put.let {
                                        if(null != it) intent.putExtras(it)
                                    }
                                    startActivity(intent)
                                    overridePendingTransition(R.anim.activity_switch_push_left_in, R.anim.activity_switch_push_left_out)
                                }else{
                                    UserVerifiedActivity.startActivity(context,userIdCardStatusBean)
                                }
                            }
                        }
                    }

                    override fun onFailure(
                            type: Int,
                            code: Int,
                            e: String
                    ) {
                        // A failure only closes the dialog and leaves `userIdCardStatusBean` as it
                        // was, so the next tap tries the request again.
                        if (null != context && !context.isFinishing&&isCancelPr) {
                            cancelProgressDialog()
                        }
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // The read time is refreshed on return to this screen, so the minutes checked in `onClick`
        // are up to date.
        viewModel.getReadTime()
    }

    // 每两项合为一行
    private fun rePackageData(list: List<AccountScore2CashBean>): ArrayList<ArrayList<AccountScore2CashBean>> {
        // For 5 items this makes 3 rows, [0,1], [2,3] and [4]. An empty list gives an empty
        // result.
        val dataList = ArrayList<ArrayList<AccountScore2CashBean>>()
        if(Utils.isNotEmpty(list)){
            var size  =list.size
            // This is the row count, size divided by two and rounded up.
            size = if(size % 2 == 0) size /2 else size/2 +1
            for(i in 0 until size){
                val items = ArrayList<AccountScore2CashBean>()
                if(list.size >i+i) {
                    items.add(list.get(i+i))
                }
                if(list.size >i+i+1) {
                    items.add(list.get(i+i+1))
                }
                dataList.add(items)
            }
        }
        return dataList
    }
    private fun checkLogin(userBean: UserBean?): Boolean {
        return true
    }
    override fun isBlackStatusBar(): Boolean {
        return true
    }
}
