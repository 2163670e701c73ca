/*
 * Shows a paged list of account score records with a header row, a load-more footer and a loading
 * view that doubles as the empty and error screen. initView wires the adapter, footer and loading
 * view, then initData subscribes to two view model LiveData streams and requests the first page.
 * Page 1 replaces the list, later pages are appended, and each delivery advances pageIndex.
 * Load-state codes drive the footer and, unless isRefresh is set, the full-screen loading view.
 */
package com.daltavex.allfree.ui.account

import android.os.Bundle
import android.view.View
import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter
import com.canyinghao.canrecyclerview.LinearLayoutManagerFix
import com.canyinghao.canrefresh.CanRefreshLayout
import com.daltavex.allfree.R
import com.daltavex.allfree.base.BaseFragment
import com.daltavex.allfree.model.AccountScoreHeaderBean
import com.daltavex.allfree.ui.account.bind.accountFragmentModule
import com.daltavex.allfree.ui.account.viewmodel.AccountFragmentViewModel
import com.daltavex.allfree.ui.adapter.AccountScoreAdapter
import kotlinx.android.synthetic.main.fragment_account_tab.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class AccountScoreFragment: BaseFragment(), CanRefreshLayout.OnRefreshListener,
    CanRecyclerViewHeaderFooter.OnLoadMoreListener {

    /**
     * When true, load-state changes leave the loading view alone so the list stays visible during
     * refresh and load-more; only the retry path sets it back to false.
     */
    var isRefresh = false //上拉操作时候 不需要用布局拦截
    private var mAdapter: AccountScoreAdapter? = null

    /**
     * Lazily builds the injector from the parent's bindings plus accountFragmentModule, which
     * supplies viewModel below.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(accountFragmentModule)
    }

    override val layoutId = R.layout.fragment_account_tab

    private val viewModel: AccountFragmentViewModel by instance()

    override fun initView(savedInstanceState: Bundle?) {
        mAdapter = AccountScoreAdapter(can_content_view)
        can_content_view.layoutManager = LinearLayoutManagerFix(context)
        can_content_view.setEmptyView(loadingView)
        can_content_view.adapter = mAdapter
        loadingView.setProgress(false, false, "")
        refresh.setOnRefreshListener(this)
        refresh.setRefreshEnabled(false)
        footer.setLoadMoreListener(this)
        // Attaches the footer to the list so that reaching the end calls onLoadMore.
        footer.attachTo(can_content_view, false)
        footer.setMessage("")
        loadingView.setProgress(false, false, "")
        initData()
    }

    fun initData() {
        loadingView.setOnTryAgainOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadingView.setProgress(true, false, "")
                // Keeps the progress shown for 500 ms, then restarts from page 1 with loading-view
                // handling re-enabled.
                loadingView.postDelayed({
                    isRefresh = false
                    pageIndex = 1
                    viewModel.getAccountScoreData(pageIndex)
                }, 500)
            }
        })
        viewModel.getMAccountScoreBeans().observe(this, androidx.lifecycle.Observer {
            // Rebuilds the header on page 1, and its isShow flag is false when the first page is
            // empty.
            if (pageIndex == 1) {
                val accountScoreHeaderBean = AccountScoreHeaderBean()
                accountScoreHeaderBean.desc = 30
                accountScoreHeaderBean.isShow = it.isNotEmpty()
                mAdapter?.setHeader(accountScoreHeaderBean)
                mAdapter?.setList(it)
            } else {
                mAdapter?.addMoreList(it)
            }
            // After page 1 arrives pageIndex becomes 2, so the next onLoadMore asks for page 2,
            // then 3.
            pageIndex++
        })
        viewModel.dataLoadView.observe(this, androidx.lifecycle.Observer {
            // Codes 1 and 4 both stop the footer and set the empty picture, differing only in the
            // no-more flag; unlisted codes are ignored.
            when(it){
                0 -> {
                    if (!isRefresh) {
                        loadingView.setProgress(true, false ,"")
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
                    //网络请求异常
                    footer.loadMoreComplete()
                    footer.setNoMore(true)
                    if (!isRefresh) {
                        // The second flag true puts the loading view in its retry state, whose
                        // click is handled above.
                        loadingView.setProgress(false, true, "")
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
            }
        })
        //获取数据
        viewModel.getAccountScoreData(pageIndex)
    }

    /**
     * Next page to request; it is set when the fragment is constructed, before initData reads it.
     */
    private var pageIndex = 1
    override fun onRefresh() {
        isRefresh = true
        pageIndex = 1
        viewModel.getAccountScoreData(pageIndex)
    }


    /**
     * Asks for the page after the last delivered one; pageIndex advances only when data arrives.
     */
    override fun onLoadMore() {
        isRefresh = true
        viewModel.getAccountScoreData(pageIndex)
    }


}
