/*
 * Shows a paged list of account score records with pull-to-refresh and load-more. Retry, refresh
 * and load-more each set pageIndex and isRefresh, then call viewModel.getAccountScoreData. The
 * mAccountScoreBeans observer replaces or appends the adapter list and advances pageIndex. The
 * dataLoadView observer maps status codes to the loading view and ends the refresh animation.
 * initData registers both observers before sending the first request, so the first page's results
 * are caught.
 */
package com.daltavex.allfree.ui.account

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter
import com.canyinghao.canrecyclerview.LinearLayoutManagerFix
import com.canyinghao.canrefresh.CanRefreshLayout
import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.ui.account.bind.accountModule
import com.daltavex.allfree.ui.account.viewmodel.AccountViewModel
import com.daltavex.allfree.ui.adapter.PastRecordAdapter
import kotlinx.android.synthetic.main.activity_past_record.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class AccountPastRecordActivity : SwipeBackActivity(), CanRefreshLayout.OnRefreshListener,
    CanRecyclerViewHeaderFooter.OnLoadMoreListener {
    /**
     * Resolved lazily from the parent graph plus accountModule, which is where the injected
     * viewModel comes from.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(accountModule)
    }
    private val viewModel: AccountViewModel by instance()

    private var mAdapter: PastRecordAdapter? = null

    var isRefresh = false//是否为下拉刷新
    /**
     * Holds the next page to request, not the last one shown: after page 1 arrives it becomes 2,
     * so onLoadMore then asks for page 2.
     */
    var pageIndex = 1//页码
    override val layoutId: Int
        get() = R.layout.activity_past_record

    override fun initView(savedInstanceState: Bundle?) {
        tool_bar.setTextCenter(getString(R.string.account_integral_record))
        tool_bar.tvCenter?.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
        tool_bar.tvCenter?.typeface = Typeface.DEFAULT_BOLD
        mAdapter = PastRecordAdapter(can_content_view)
        can_content_view.layoutManager = LinearLayoutManagerFix(context)
        can_content_view.setEmptyView(loadingView)
        can_content_view.adapter = mAdapter
        refresh.setOnRefreshListener(this)
        refresh.setRefreshEnabled(true)//刷新是否可用
        footer.setLoadMoreListener(this)
        footer.attachTo(can_content_view, false)
        footer.setMessage("")
        loadingView.setProgress(false, false, "")
        initListener()
        initData()
    }

    fun initListener() {
        loadingView.setOnTryAgainOnClickListener {
            //点击重试
            loadingView.setProgress(true, false, "")
            // After a 500 ms delay it restarts from page 1 with isRefresh false, so the loading
            // view will show the outcome.
            loadingView.postDelayed({
                isRefresh = false
                pageIndex = 1//获取第一页数据
                viewModel.getAccountScoreData(pageIndex)
            }, 500)
        }
    }

    fun initData() {
        viewModel.mAccountScoreBeans.observe(this@AccountPastRecordActivity, { value ->
            if (pageIndex == 1) {
                mAdapter?.setList(value)
            } else {
                mAdapter?.addMoreList(value)
            }
            // Advances once per emission, whatever the list size, so the next load-more requests
            // the following page.
            pageIndex++
        })
        // Codes handled are 0 loading, 1 no data, 2 network failure and 4 finished; any other
        // value is ignored. While isRefresh is true, only the refresh animation reacts and the
        // loading view is left unchanged.
        viewModel.dataLoadView.observe(this@AccountPastRecordActivity, { value ->
            if (value == 0) {
                //菊花加载中
                if (!isRefresh)
                    loadingView.setProgress(true, false, "")
            } else if (value == 1) {
                //无数据页面
                refresh.refreshComplete()
                if (!isRefresh) {
                    loadingView.setProgress(false, false, "")//隐藏所有
                    loadingView.setAccountRecordEmptyPic() //设置空记录图
                }
            } else if (value == 2) {
                //联网失败
                refresh.refreshComplete()
                if (!isRefresh)
                    loadingView.setProgress(false, true, "")
            } else if (value == 4) {
                //加载完成
                refresh.refreshComplete()
                if (!isRefresh) {
                    loadingView.setProgress(false, false, "")//隐藏所有
                    loadingView.setAccountRecordEmptyPic() //设置空记录图
                }
            }
        })
        //首次请求
        viewModel.getAccountScoreData(pageIndex)
    }

    /**
     * 刷新
     */
    override fun onRefresh() {
        // Resetting to 1 makes the list observer replace the list rather than append.
        pageIndex = 1//获取第一页数据
        isRefresh = true
        viewModel.getAccountScoreData(pageIndex)
    }

    /**
     * 加载更多
     */
    override fun onLoadMore() {
        // Clearing isRefresh lets status codes drive the loading view during paging.
        isRefresh = false
        viewModel.getAccountScoreData(pageIndex)
    }

    override fun isBlackStatusBar(): Boolean {
        return true
    }

    companion object {
        /**
         * Starts the screen with no extras; it always begins at page 1.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, AccountPastRecordActivity::class.java)
            context.startActivity(intent)
        }
    }
}
