/*
 * Shows a refreshable list of feedback entries loaded through MyFeedBackViewModel. The view
 * model's list LiveData fills the adapter, and its dataLoadView codes drive both the
 * pull-to-refresh header and loadingView, which doubles as the list's empty view. The isRefresh
 * flag records how a load began: onRefresh sets it, while the first load and retry taps run with
 * it false. Only loads that run with it false change loadingView; a pull-to-refresh load only ends
 * the header animation.
 */
package com.daltavex.allfree.ui.mine

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.canyinghao.canrecyclerview.CanItemDecoration
import com.canyinghao.canrecyclerview.LinearLayoutManagerFix
import com.canyinghao.canrefresh.CanRefreshLayout
import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ui.adapter.MyFeedbackAdapter
import com.daltavex.allfree.ui.mine.bind.myFeedBackModule
import com.daltavex.allfree.ui.mine.viewmodel.MyFeedBackViewModel

import kotlinx.android.synthetic.main.activity_my_feedback.*

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class MyFeedbackActivity : SwipeBackActivity(), CanRefreshLayout.OnRefreshListener {

    /**
     * Lazily builds a child container from parentKodein plus myFeedBackModule; viewModel below is
     * resolved from it on first use.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(myFeedBackModule)
    }

    override val layoutId = R.layout.activity_my_feedback

    private val viewModel: MyFeedBackViewModel by instance()

    /**
     * Stays false for the initial load, since nothing sets it before initData runs.
     */
    var isRefresh = false
    private var mAdapter: MyFeedbackAdapter? = null

    companion object {
        /**
         * Opens the screen with no extras, so every launch shows the same list.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, MyFeedbackActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        tool_bar.apply {
            setTextCenter(getString(R.string.fb_my_feedback))
            tvCenter?.setTextColor(ContextCompat.getColor(this@MyFeedbackActivity.getContext(), R.color.colorWhite9))
            tvCenter?.typeface = Typeface.DEFAULT_BOLD
        }
        mAdapter = MyFeedbackAdapter(can_content_view)
        can_content_view.layoutManager = LinearLayoutManagerFix(getContext())

        // Two decorations, one for the header gap and one for non-header items, with heights
        // converted from dp.
        can_content_view.addItemDecoration(CanItemDecoration().setIsHeader(true).setHeight(dp2px(5)))
        can_content_view.addItemDecoration(CanItemDecoration().setIsHeader(false).setHeight(dp2px(44)))
        can_content_view.setEmptyView(loadingView)
        can_content_view.adapter = mAdapter
        refresh.setOnRefreshListener(this)
        refresh.setRefreshEnabled(true)
        loadingView.apply {
            setMessage(getString(R.string.fb_no_feedback))
            setProgress(false, false, "")
        }
        // Listeners and observers are set up before initData issues its first request.
        initListener()
        initData()
    }

    override fun isBlackStatusBar(): Boolean {
        return true
    }

    fun initListener() {
        loadingView.setOnTryAgainOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                loadingView.setProgress(true,false, "")
                // Waits 500 ms, then clears isRefresh so the retried load updates loadingView
                // again.
                loadingView.postDelayed({
                    isRefresh = false
                    viewModel.getMyFeedBack()
                }, 500)
            }
        })
    }

    fun initData() {
        viewModel.apply {
            // Every emitted list replaces the adapter's contents.
            mUserFeedBackList.observe(this@MyFeedbackActivity, Observer { userFeedBackList ->
                mAdapter?.setList(userFeedBackList)
            })

            // load states reported by the view model
            dataLoadView.observe(this@MyFeedbackActivity, Observer { type ->
                when(type) {
                    0 -> {
                        if (!isRefresh) loadingView.setProgress(true,false, "")
                    }
                    // Ends the refresh animation, then changes loadingView only for loads not
                    // started by pull-to-refresh.
                    2 -> {
                        refresh.refreshComplete()
                        if (!isRefresh) loadingView.setProgress(false,true, "")
                    }

                    // Codes 1 and 4 take identical steps; other codes are ignored.
                    1 -> {
                        refresh.refreshComplete()
                        if (!isRefresh) {
                            loadingView.setProgress(false,false, "")
                            loadingView.setFeedbackEmptyPic()
                        }
                    }

                    4 -> {
                        refresh.refreshComplete()
                        if (!isRefresh) {
                            loadingView.setProgress(false,false, "")
                            loadingView.setFeedbackEmptyPic()
                        }
                    }
                }
            })
            getMyFeedBack()
        }
    }

    /**
     * Pull-to-refresh leaves loadingView alone, because the observer skips it while isRefresh is
     * true.
     */
    override fun onRefresh() {
        isRefresh = true
        viewModel.getMyFeedBack()
    }
}
