/*
 * Shows one feedback thread and lets the user post replies to it. The activity starts with either
 * a full UserFeedBackMeBean or only an id, and initView reads whichever extra it got, wires the
 * list, the refresh layout and the reply field, then calls onRefresh. With no bean held, onRefresh
 * first loads the detail, whose observer then requests the reply list. The reply-list observer
 * rebuilds one grouped list for the adapter. A posted reply also reloads the list, and feedbackId
 * must be set before any load, since every request unwraps it with !!.
 */
package com.daltavex.allfree.ui.mine

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.canyinghao.canrecyclerview.LinearLayoutManagerFix
import com.canyinghao.canrecyclerview.RecyclerViewEmpty
import com.canyinghao.canrefresh.CanRefreshLayout
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.ext.putObjectExt
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.MyFeedbackDetailMuchBean
import com.daltavex.allfree.model.MyFeedbackDetailMuchItemBean
import com.daltavex.allfree.model.ResultBean
import com.daltavex.allfree.model.UserFeedBackMeBean
import com.daltavex.allfree.ui.adapter.MyFeedbackDetailAdapter
import com.daltavex.allfree.ui.mine.bind.myFeedBackModule
import com.daltavex.allfree.ui.mine.viewmodel.MyFeedBackViewModel
import com.daltavex.allfree.view.progress.ProgressLoadingView
import com.daltavex.allfree.view.toolbar.MyToolBar

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class MyFeedbackDetailActivity : SwipeBackActivity(), CanRefreshLayout.OnRefreshListener {

    companion object {
        /**
         * Passes the whole bean under "intent_bean", so initView has it at once and onRefresh
         * skips the detail request.
         */
        fun startActivity(context: Context, bean: UserFeedBackMeBean) {
            val extras = Bundle().putObjectExt("intent_bean", bean)
            val starter = Intent(context, MyFeedbackDetailActivity::class.java)
            if (extras != null) {
                starter.putExtras(extras)
            }
            context.startActivity(starter)
        }

        /**
         * Id-only entry, which does nothing for a null context; without a bean, the first refresh
         * must load the detail before the replies.
         */
        fun startActivity(context: Context?, feedbackId: String) {
            if (context != null) {
                val extras = Bundle().putObjectExt("intent_id", feedbackId)
                val starter = Intent(context, MyFeedbackDetailActivity::class.java)
                if (extras != null) {
                    starter.putExtras(extras)
                }
                context.startActivity(starter)
            }
        }
    }

    override fun isBlackStatusBar(): Boolean {
        return true
    }

    /**
     * Child container that extends the parent bindings with myFeedBackModule, the source of
     * viewModel below.
     */
    override val kodein by Kodein.lazy {
        extend(parentKodein)
        import(myFeedBackModule)
    }

    override val layoutId: Int = R.layout.activity_feedback_detail

    private val viewModel: MyFeedBackViewModel by instance()

    private var feedbackId : String? = null
    private var mUserFeedBackMeBean : UserFeedBackMeBean? = null

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<MyToolBar>(R.id.tool_bar).setTextCenter(getString(R.string.fb_detail))
        findViewById<MyToolBar>(R.id.tool_bar).tvCenter?.setTextColor( ContextCompat.getColor(context, R.color.colorWhite9))
        findViewById<MyToolBar>(R.id.tool_bar).tvCenter?.typeface = Typeface.DEFAULT_BOLD

        if (intent.hasExtra("intent_id")){
            feedbackId = intent?.extras?.getString("intent_id")
        }

        // Read after "intent_id", so when both extras exist the bean's id overwrites the id extra.
        if (intent.hasExtra("intent_bean")){
            mUserFeedBackMeBean = intent?.extras?.getSerializable("intent_bean") as UserFeedBackMeBean

            feedbackId = mUserFeedBackMeBean?.id
        }

        mAdapter = MyFeedbackDetailAdapter(findViewById(R.id.can_content_view), findViewById(R.id.cyan_edit))
        findViewById<RecyclerViewEmpty>(R.id.can_content_view).layoutManager = LinearLayoutManagerFix(context)
        // loadingView is the list's empty view, so it is what shows while the adapter has no rows.
        findViewById<RecyclerViewEmpty>(R.id.can_content_view).setEmptyView(findViewById(R.id.loadingView))
        findViewById<RecyclerViewEmpty>(R.id.can_content_view).adapter = mAdapter
        findViewById<CanRefreshLayout>(R.id.refresh).setOnRefreshListener(this)
        findViewById<CanRefreshLayout>(R.id.refresh).setRefreshEnabled(true)


        findViewById<ProgressLoadingView>(R.id.loadingView).setMessage(getString(R.string.fb_no_feedback))
        findViewById<ProgressLoadingView>(R.id.loadingView).setProgress(false,false,"")


        initListener()
        initData()

        // The first load runs after initListener and initData, so the observers that handle its
        // results are already registered.
        onRefresh()
    }

    fun initListener(){
        findViewById<ProgressLoadingView>(R.id.loadingView).setOnTryAgainOnClickListener(View.OnClickListener {
            findViewById<ProgressLoadingView>(R.id.loadingView).setProgress(true,false,"")
            // Retry shows progress and waits 500 ms before reloading.
            findViewById<ProgressLoadingView>(R.id.loadingView).postDelayed({
                onRefresh()
            }, 500)
        })


        //输入框输入回复
        findViewById<EditText>(R.id.cyan_edit).setOnEditorActionListener { v, actionId, event ->

            // A soft keyboard's action comes without a key event (null).
            if ((event == null || event.action == KeyEvent.ACTION_DOWN) && (actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_SEARCH ||
                            actionId == EditorInfo.IME_ACTION_SEND ||
                            actionId == EditorInfo.IME_ACTION_GO ||
                            event?.keyCode == KeyEvent.KEYCODE_ENTER)) {

                // Null, empty or whitespace-only text (the trim drops every char <= ' ') only
                // shows a toast, and returning true still consumes the action.
                if (findViewById<EditText>(R.id.cyan_edit).text == null
                        || TextUtils.isEmpty(findViewById<EditText>(R.id.cyan_edit).text.toString().trim { it <= ' ' })) {
                    context.toast(R.string.new_feedback_tips1)
                    return@setOnEditorActionListener true
                }

                // This dialog is closed by the mAddReplyData observer, or by the dataLoadView
                // observer when it gets 2.
                showProgressDialog(getString(R.string.msg_waiting))

                // The raw text is sent untrimmed.
                viewModel.postAddReply(feedbackId!!, findViewById<EditText>(R.id.cyan_edit).text.toString())

                true
            } else {
                // Other key events and actions are left unhandled.
                false
            }
        }
    }

    fun initData(){

        // A detail comes only from the request onRefresh makes when no bean is held. Storing it
        // fills the header row and sends later refreshes straight to the reply list.
        viewModel.mUserFeedBackDetailData.observe(this, Observer<UserFeedBackMeBean> { bean ->
            mUserFeedBackMeBean = bean

            viewModel.getFeedbackReplyListInfo(feedbackId!!)

        })

        viewModel.mUserFeedBackReplyList.observe(this, Observer<List<MyFeedbackDetailMuchItemBean>> { response ->

            findViewById<CanRefreshLayout>(R.id.refresh).refreshComplete()

            // The hint and the broadcast depend on the raw response, before it is wrapped into
            // rows.
            setEtCommentHint(response)
            val packageData = rePackageData(response)
            mAdapter!!.resetStatus()
            mAdapter!!.setList(packageData)

            findViewById<ProgressLoadingView>(R.id.loadingView).setProgress(false,false,"")
            findViewById<ProgressLoadingView>(R.id.loadingView).setFeedbackEmptyPic()
        })


        // After a reply is posted, the field is emptied and unfocused and the list is reloaded so
        // the new reply shows; the ResultBean itself is not read.
        viewModel.mAddReplyData.observe(this, Observer<ResultBean> { value ->

            hideKeyBoard(findViewById<EditText>(R.id.cyan_edit))
            findViewById<EditText>(R.id.cyan_edit).setText("")
            //清除焦点
            findViewById<EditText>(R.id.cyan_edit).clearFocus()

            viewModel.getFeedbackReplyListInfo(feedbackId!!)

            cancelProgressDialog()
        })


        viewModel.dataLoadView.observe(this, Observer<Int> { item ->

            if(item == 2){
                findViewById<CanRefreshLayout>(R.id.refresh).refreshComplete()
                findViewById<ProgressLoadingView>(R.id.loadingView).setProgress(false,true,"")

                cancelProgressDialog()
            }

        })
    }


    /**
     * Created in initView, and the observers unwrap it with !!, so they rely on initView having
     * run.
     */
    private var mAdapter: MyFeedbackDetailAdapter? = null


    override fun onRefresh() {
        findViewById<ProgressLoadingView>(R.id.loadingView).setProgress(true,false,"")

        // An activity opened by id first calls getFeedbackDetailInfo, and once the detail observer
        // stores the bean, each pull-to-refresh calls getFeedbackReplyListInfo directly.
        if (mUserFeedBackMeBean == null){
            viewModel.getFeedbackDetailInfo(feedbackId!!)
        }
        else{
            viewModel.getFeedbackReplyListInfo(mUserFeedBackMeBean?.id!!)
        }
    }

    /**
     * Wraps every row in one MyFeedbackDetailMuchBean inside a one-element list. Replies [type 1,
     * type 0] give header, service, user, footer (4 rows); a null or empty response gives header,
     * empty, footer (3 rows).
     */
    private fun rePackageData(response: List<MyFeedbackDetailMuchItemBean>?): MutableList<MyFeedbackDetailMuchBean> {
        val listEntities = ArrayList<MyFeedbackDetailMuchBean>()
        val entity = MyFeedbackDetailMuchBean()
        val entities = ArrayList<MyFeedbackDetailMuchItemBean>()

        val muchItemBean = MyFeedbackDetailMuchItemBean()
        muchItemBean.layoutId = R.layout.item_feedback_detail_header
        // The header row carries the bean, which is null until a bean has been passed in or a
        // detail has arrived.
        muchItemBean.mUserFeedBackMeBean = mUserFeedBackMeBean
        entities.add(muchItemBean)

        if (Utils.isNotEmpty(response)){
            for (i in response!!) {

                // Only type 1 gets the service layout, and every other type, 0 included, gets the
                // user layout.
                if (i.type == 1){
                    i.layoutId = R.layout.item_feedback_detail_child_service
                }
                else{
                    i.layoutId = R.layout.item_feedback_detail_child_user
                }

                // The response items themselves are changed and added, with no copies made.
                entities.add(i)
            }
        }
        else{
            val emptyItemBean = MyFeedbackDetailMuchItemBean()
            emptyItemBean.layoutId = R.layout.item_feedback_detail_empty
            entities.add(emptyItemBean)
        }


        val footerItemBean = MyFeedbackDetailMuchItemBean()
        footerItemBean.layoutId = R.layout.item_feedback_detail_footer
        entities.add(footerItemBean)


        entity.list = entities
        listEntities.add(entity)
        return listEntities
    }

    //是否有客服回复
    private fun setEtCommentHint(response: List<MyFeedbackDetailMuchItemBean>?) {

        // Stays false for a null or empty response, and the first type 1 reply ends the scan.
        var isServiceFeedback = false

        if (Utils.isNotEmpty(response)) {
            for (i in response!!) {
                if (i.type == 1) {
                    isServiceFeedback = true
                    break
                }
            }
        }

        //设置输入框提示
        if (isServiceFeedback) {
            findViewById<EditText>(R.id.cyan_edit).setHint(R.string.fb_replay_service)

            // Sent to App.INSTANCE.dataIntent each time a loaded list has a service reply, for
            // whatever observes it.
            App.INSTANCE.dataIntent.value = Intent("ACTION_SERVICE_IS_FEEDBACK")
        } else {
            findViewById<EditText>(R.id.cyan_edit).setHint(R.string.fb_add_replay)
        }

    }

}
