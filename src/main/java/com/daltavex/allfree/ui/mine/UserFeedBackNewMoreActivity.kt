/*
 * Shows a refreshable list fetched for one title, which callers pass as the "title" extra through
 * the companion startActivity. initView wires the toolbar, loading view, pull-to-refresh and
 * adapter, observes the view model's dataList and then requests data. The initial load,
 * pull-to-refresh and retry all go through requestData, and each list the view model publishes
 * ends the loading state.
 */
package com.daltavex.allfree.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.Observer

import com.canyinghao.canrecyclerview.LinearLayoutManagerFix
import com.canyinghao.canrefresh.CanRefreshLayout
import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.ui.adapter.UserFeedBackNewMoreAdapter
import com.daltavex.allfree.ui.mine.bind.userFeedBackNewMoreActViewModel
import com.daltavex.allfree.ui.mine.viewmodel.UserFeedBackNewMoreActViewModel

import kotlinx.android.synthetic.main.activity_user_feedback_new_more.*

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class UserFeedBackNewMoreActivity : SwipeBackActivity(), CanRefreshLayout.OnRefreshListener {

    /**
     * Built on first use; extending parentKodein keeps the parent bindings, and the imported
     * module supplies the binding that viewModel is resolved from.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(userFeedBackNewMoreActViewModel)
    }

    override val layoutId = R.layout.activity_user_feedback_new_more
    private val viewModel: UserFeedBackNewMoreActViewModel by instance()
    lateinit var adapter: UserFeedBackNewMoreAdapter
    /**
     * Stays empty until initView copies the intent extra; it is both the toolbar text and the
     * argument of every data request.
     */
    private var title = ""

    override fun initView(savedInstanceState: Bundle?) {
        if (intent != null && intent.hasExtra("title")) {
            title = intent.getStringExtra("title")
        }

        // With an empty title nothing below runs: no adapter, observer or request is set up, so
        // the screen stays blank.
        if (TextUtils.isEmpty(title)) return

        tool_bar.setTextCenter(title)
        tool_bar.tvCenter?.setTextColor(resources.getColor(R.color.colorWhite))

        loadingView.visibility = View.VISIBLE
        loadingView.setProgress(true, false,"")
        loadingView.setOnTryAgainOnClickListener {
            loadingView.setProgress(true,false,"")

            // Retry shortly after showing the progress, unless the screen is already closing
            loadingView.postDelayed({
                if (context == null || context.isFinishing) return@postDelayed
                requestData()
            },500)
        }

        refresh.setOnRefreshListener(this)
        refresh.setRefreshEnabled(true)

        adapter = UserFeedBackNewMoreAdapter(can_content_view)

        can_content_view.layoutManager = LinearLayoutManagerFix(context)
        // The loading view is registered as the list's empty view, so the same view carries the
        // progress and retry states.
        can_content_view.setEmptyView( loadingView)
        can_content_view.adapter = adapter

        adapter.setFooter("")
        adapter.notifyDataSetChanged()

        // Hiding the progress and ending the refresh animation happen only here, so the initial
        // load, retry and pull-to-refresh all finish when the view model publishes a list.
        viewModel.dataList.observe(this, Observer { list ->
            loadingView.setProgress(false, false,"")
            refresh.refreshComplete()
                adapter.setList(list)
        })

        requestData()
    }

    internal fun requestData() {
        viewModel.getApiData(title)
    }

    override fun isBlackStatusBar(): Boolean {
        return true
    }

    override fun onRefresh() {
        requestData()
    }

    companion object {
        /**
         * Stores the title under the "title" key that initView reads; passing an empty title
         * leaves the screen unset.
         */
        fun startActivity(activity: Context,title:String) {
            val intent = Intent(activity, UserFeedBackNewMoreActivity::class.java)
            intent.putExtra("title", title)
            activity.startActivity(intent)
        }
    }

}
