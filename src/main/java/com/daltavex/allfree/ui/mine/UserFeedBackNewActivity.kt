/*
 * Shows the help and feedback screen: a pull-to-refresh list of feedback entries, links to the
 * user's own feedback and to a new-feedback form, and a tip marker for unread feedback. getApiData
 * feeds dataList, and getFeedBackState feeds mMsgUnReadBean. Both are observed in initView before
 * requestData fires them, and onRefresh reruns the same two requests. An intent posted on
 * App.INSTANCE.dataIntent with the action ACTION_SERVICE_IS_FEEDBACK rechecks only the feedback
 * state.
 */
package com.daltavex.allfree.ui.mine

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.canyinghao.canrecyclerview.LinearLayoutManagerFix
import com.canyinghao.canrefresh.CanRefreshLayout
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.model.UserFeedBackNewBean
import com.daltavex.allfree.ui.adapter.UserFeedBackNewAdapter
import com.daltavex.allfree.ui.mine.bind.userFeedBackNewActViewModel
import com.daltavex.allfree.ui.mine.viewmodel.UserFeedBackNewActViewModel
import kotlinx.android.synthetic.main.activity_user_feedback_new.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class UserFeedBackNewActivity : SwipeBackActivity(),CanRefreshLayout.OnRefreshListener {
    override val layoutId: Int get() = R.layout.activity_user_feedback_new

    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(userFeedBackNewActViewModel)
    }
    lateinit var adapter: UserFeedBackNewAdapter
    private val viewModel: UserFeedBackNewActViewModel by instance()

    override fun initView(savedInstanceState: Bundle?) {
        tool_bar.setTextCenter("帮助反馈")
        tool_bar.tvCenter?.setTextColor(resources.getColor(R.color.colorWhite))
        // This activity is the listener, so a pull gesture calls onRefresh.
        refresh.setOnRefreshListener(this)
        refresh.setRefreshEnabled(true)
        can_content_view.layoutManager = LinearLayoutManagerFix(this)
        adapter = UserFeedBackNewAdapter(can_content_view as RecyclerView)
        can_content_view.adapter = adapter
        adapter.setFooter("")
        adapter.setHeader(null)
        adapter.notifyDataSetChanged()
        // refreshComplete runs on every emission, including null, so the spinner stops even when
        // no data arrives; null leaves the current list in place.
        viewModel.dataList.observe(this, Observer { data ->
            refresh.refreshComplete()
            // 处理数据
            if (data != null) {
                adapter.setList(data as MutableList<UserFeedBackNewBean>)
                adapter.setHeader(data)
            }
        })
        // A feedback count above zero shows the tip, and zero or less hides it.
        viewModel.mMsgUnReadBean.observe(this, Observer { bean ->
            updateFeedBackState(bean.feedback>0)



        })

        // A null intent or null action fails the equals check, so only that exact action string
        // triggers the recheck.
        App.INSTANCE.dataIntent.observe(this, Observer { intent ->
            if(intent?.action.equals("ACTION_SERVICE_IS_FEEDBACK")) {
                viewModel.getFeedBackState()
            }
        })
        requestData()
        initListener()



    }

    private fun initListener() {

        rl_my_feedback.setOnClickListener {
            MyFeedbackActivity.startActivity(context)
        }
        rl_to_feedback.setOnClickListener {
            MyFeedbackSendActivity.startActivity(context)
        }

    }

    private fun updateFeedBackState(isFeedback: Boolean) {
        if (isFeedback){
            view_tips .visibility = View.VISIBLE
        }else{
            view_tips .visibility = View.GONE
        }
    }

    /**
     * Both requests go out together, and the list and the tip update on their own as each LiveData
     * emits.
     */
    private fun requestData() {
        viewModel.getApiData()
        viewModel.getFeedBackState()
    }

    override fun isBlackStatusBar(): Boolean {
        return true
    }

    override fun onRefresh() {
        requestData()
    }
}
