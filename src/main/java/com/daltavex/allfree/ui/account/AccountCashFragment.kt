/*
 * Shows the account cash records as a paged list backed by AccountFragmentViewModel. The fragment
 * keeps pageIndex and isRefresh, asks the view model for a page, and reacts to two LiveData
 * streams. The list stream replaces or extends the adapter contents, and a status code drives the
 * loading view and the load-more footer. Pull-to-refresh is switched off in initView, so paging is
 * driven by the footer and the retry button.
 */
package com.daltavex.allfree.ui.account

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter
import com.canyinghao.canrecyclerview.LinearLayoutManagerFix
import com.canyinghao.canrefresh.CanRefreshLayout
import com.daltavex.allfree.R
import com.daltavex.allfree.base.BaseFragment
import com.daltavex.allfree.ui.account.bind.accountFragmentModule
import com.daltavex.allfree.ui.account.viewmodel.AccountFragmentViewModel
import com.daltavex.allfree.ui.adapter.AccountCashAdapter
import kotlinx.android.synthetic.main.fragment_account_tab.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class AccountCashFragment : BaseFragment(), CanRefreshLayout.OnRefreshListener,
    CanRecyclerViewHeaderFooter.OnLoadMoreListener {

    /**
     * This is the last page requested. At 1 the next delivered list replaces the adapter contents,
     * and any larger value appends to them.
     */
    var pageIndex = 1;
    /**
     * When true, status updates leave the full-screen loading view alone and only update the
     * footer.
     */
    var isRefresh = false
    /**
     * Extends the parent container with accountFragmentModule, from which viewModel below is
     * resolved.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(accountFragmentModule)
    }

    val viewModel by instance<AccountFragmentViewModel>()
    private var mAdapter: AccountCashAdapter? = null
    override val layoutId: Int
        get() = R.layout.fragment_account_tab

    override fun initView(savedInstanceState: Bundle?) {
        mAdapter = AccountCashAdapter(can_content_view)
        can_content_view.layoutManager = LinearLayoutManagerFix(context!!)
        // The loading view is also the empty view, so progress, the error state and the
        // empty-record picture appear there while the list has no items.
        can_content_view.emptyView = loadingView
        can_content_view.adapter = mAdapter
        loadingView.setProgress(false, false, "")
        refresh.setOnRefreshListener(this)
        refresh.setRefreshEnabled(false)
        footer.setLoadMoreListener(this)
        footer.attachTo(can_content_view, false)
        footer.setMessage("")

        initData()
    }

    fun initData() {
        loadingView.setOnTryAgainOnClickListener(View.OnClickListener {
            loadingView.setProgress(true, false, "")
            // Retry shows progress, then after 500 ms restarts from page 1 as a non-refresh load.
            loadingView.postDelayed({
                isRefresh = false
                pageIndex = 1
                viewModel.getAccountCashData(pageIndex)
            }, 500)
        })

        // Page 1 replaces the list and later pages append, so this relies on pageIndex still
        // matching the page that produced the data.
        viewModel.getMAccountCashBeans().observe(this@AccountCashFragment, Observer {
            if (pageIndex == 1) {
                mAdapter?.setList(it)
            } else {
                mAdapter?.addMoreList(it)
            }
        })
        // 0: 加载中, 1: 加载成功, 2: 网络错误, 4: 没有更多
        viewModel.dataLoadView.observe(this@AccountCashFragment, Observer {
            // For example, after onLoadMore moves pageIndex to 3, status 4 stops the footer
            // spinner and marks no more pages. Status 2 also marks no more, so load-more stays off
            // after a network error until a later status 1 clears it.
            when (it) {
                0 -> {
                    if (!isRefresh) {
                        loadingView.setProgress(true, false, "")
                    }
                }
                1 -> {
                    footer.loadMoreComplete()
                    footer.setNoMore(false)
                    if (!isRefresh) {
                        loadingView.setProgress(false, false, "")
                        loadingView.setAccountRecordEmptyPic()
                    }
                }
                4 -> {
                    footer.loadMoreComplete()
                    footer.setNoMore(true)
                    if (!isRefresh) {
                        loadingView.setProgress(false, false, "")
                        loadingView.setAccountRecordEmptyPic()
                    }
                }
                2 -> {
                    footer.loadMoreComplete()
                    footer.setNoMore(true)
                    if (!isRefresh) {
                        loadingView.setProgress(false, true, "")
                    }
                }
            }
        })

        // The first load is requested only after both observers are attached.
        viewModel.getAccountCashData(pageIndex)
    }

    /**
     * 下拉刷新
     */
    override fun onRefresh() {
        isRefresh = true
        pageIndex = 1
        viewModel.getAccountCashData(pageIndex)
    }

    /**
     * 加载更多
     */
    override fun onLoadMore() {
        isRefresh = false
        // The index is incremented before the request, so the list observer appends the result
        // instead of replacing it.
        pageIndex++
        viewModel.getAccountCashData(pageIndex)
    }
}
