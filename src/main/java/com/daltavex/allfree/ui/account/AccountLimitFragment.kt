/*
 * Shows a paged list of account limit records in a recycler view, with a loading view as its empty
 * view and a load-more footer. initView sets up the adapter, layout manager and listeners, then
 * calls initData. initData observes the view model's list and load-state data and requests page 1.
 * onRefresh and onLoadMore set pageIndex and isRefresh before each fetch. The observers read those
 * two fields to decide whether to replace or append rows and whether to update the loading view.
 */
package com.daltavex.allfree.ui.account

import android.os.Bundle
import androidx.lifecycle.Observer
import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter
import com.canyinghao.canrecyclerview.LinearLayoutManagerFix
import com.canyinghao.canrefresh.CanRefreshLayout
import com.daltavex.allfree.R
import com.daltavex.allfree.base.BaseFragment
import com.daltavex.allfree.ui.account.bind.accountFragmentModule
import com.daltavex.allfree.ui.account.viewmodel.AccountFragmentViewModel
import com.daltavex.allfree.ui.adapter.AccountLimitAdapter
import kotlinx.android.synthetic.main.fragment_account_tab.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class AccountLimitFragment : BaseFragment(), CanRefreshLayout.OnRefreshListener,
    CanRecyclerViewHeaderFooter.OnLoadMoreListener {

    /**
     * Built lazily on top of the parent container plus accountFragmentModule, which is where
     * viewModel is resolved from.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(accountFragmentModule)
    }

    override val layoutId: Int = R.layout.fragment_account_tab

    /**
     * When true, a pull-to-refresh fetch is running, so the load-state observer leaves loadingView
     * unchanged.
     */
    var isRefresh: Boolean = false
    var pageIndex: Int = 1

    val viewModel: AccountFragmentViewModel by instance()

    private var mAdapter: AccountLimitAdapter? = null

    override fun initView(savedInstanceState: Bundle?) {
        mAdapter = AccountLimitAdapter(can_content_view)
        can_content_view.setLayoutManager(LinearLayoutManagerFix(context))
        can_content_view.setEmptyView(loadingView)

        can_content_view.setAdapter(mAdapter)

        loadingView.setProgress(false, false, "")
        refresh.setOnRefreshListener(this)
        refresh.setRefreshEnabled(false)
        footer.setLoadMoreListener(this)
        footer.attachTo(can_content_view, false)
        footer.setMessage("")


        initData()

    }

    fun initData() {
        loadingView.setOnTryAgainOnClickListener { view ->
            loadingView.setProgress(true, false, "")
            // After a 500 ms delay, retries from page 1 as a non-refresh fetch, so the progress
            // state appears.
            loadingView.postDelayed({
                isRefresh = false
                pageIndex = 1
                viewModel.getAccountLimitData(pageIndex)

            }, 500)
        }
        viewModel.getMAccountLimitBeans().observe(this, Observer {
            // Page 1 replaces the adapter rows; later pages append, e.g. after two onLoadMore
            // calls pageIndex is 3 and the new rows are added to the end.
            if (pageIndex == 1) {
                mAdapter?.setList(it)
            } else {
                mAdapter?.addMoreList(it)
            }
        })
        viewModel.dataLoadView.observe(this, Observer {
            // Code 0 shows progress; 1 ends load-more with more pages still allowed; 2 and 4 end
            // it and mark no more; any other value is ignored.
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
                2 -> {
                    footer.loadMoreComplete()
                    footer.setNoMore(true)
                    if (!isRefresh) loadingView.setProgress(false, true, "")
                }
                4 -> {
                    footer.loadMoreComplete()
                    footer.setNoMore(true)
                    if (!isRefresh) {
                        loadingView.setProgress(false, false, "")
                        loadingView.setAccountRecordEmptyPic()
                    }
                }
            }

        })

        viewModel.getAccountLimitData(pageIndex)
    }

    override fun onRefresh() {
        isRefresh = true
        pageIndex=1
        viewModel.getAccountLimitData(pageIndex)
    }

    override fun onLoadMore() {
        isRefresh = false
        // Incremented before the request, so the list observer appends the response.
        pageIndex++
        viewModel.getAccountLimitData(pageIndex)
    }
}
