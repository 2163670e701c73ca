/*
 * Runs the welfare centre screen, which shows daily sign-in, ad-video and share tasks, a
 * reading-time reward track, ad-free time and the user's account score. requestData fans out to
 * the view models and the task helper, and each result comes back through a LiveData observer
 * registered in initView that redraws its own section. The task list from UserTaskNewHelper flows
 * through refreshTaskData into readComicAwardsList, and updateReadTime reads that list when the
 * read-time LiveData arrives. adStatus asks the ad helper which rewarded videos exist and stores
 * the answers in isVideoAd and isSignAd, which the task and sign-in observers consult later. Most
 * reward claims end with a one-second delayed reload of the account.
 */
package com.daltavex.allfree.ui.mine

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.canrecyclerview.GridLayoutManagerFix
import com.canyinghao.canrefresh.CanRefreshLayout
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.gone
import com.daltavex.allfree.ext.noMultiClick
import com.daltavex.allfree.ext.putObjectExt
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.visible
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.MySignBean
import com.daltavex.allfree.model.OpenAdvBean
import com.daltavex.allfree.model.ReceiveTaskResultBean
import com.daltavex.allfree.model.ResultBean
import com.daltavex.allfree.model.TaskDataBean
import com.daltavex.allfree.model.TaskDataBean.ActionAwardsBean
import com.daltavex.allfree.model.Video
import com.daltavex.allfree.ui.account.AccountScore2CashActivity
import com.daltavex.allfree.ui.account.bind.accountModule
import com.daltavex.allfree.ui.account.viewmodel.AccountViewModel
import com.daltavex.allfree.ui.adapter.MySignAdapter
import com.daltavex.allfree.ui.mine.bind.welfareCenterActViewModel
import com.daltavex.allfree.ui.mine.viewmodel.WelfareCenterActViewModel
import com.daltavex.allfree.ui.webview.WebActivity
import com.daltavex.allfree.adsdk.toutiao.TTVideoAdvHelper
import com.daltavex.allfree.utils.AdvUpHelper
import com.daltavex.allfree.utils.DownLoadExcTaskData
import com.daltavex.allfree.utils.PreferenceUtil
import com.daltavex.allfree.utils.UMengHelper
import com.daltavex.allfree.utils.UserTaskNewHelper
import com.daltavex.allfree.view.dialog.AdOffDialog
import com.daltavex.allfree.view.dialog.ComicLotteryDialog
import com.daltavex.allfree.view.dialog.LotteryAwardDialog
import com.daltavex.allfree.view.dialog.MySignDialog
import com.daltavex.allfree.view.toolbar.MyToolBar

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

/**
 * Pull-to-refresh calls onRefresh, which reloads everything through requestData; the spinner is
 * stopped only by the signInfo observer.
 */
class WelfareCenterActivity : SwipeBackActivity(), CanRefreshLayout.OnRefreshListener {

    /**
     * Both view models are resolved lazily from the kodein container declared below, so they must
     * not be touched before that container can be built.
     */
    private val viewModel: WelfareCenterActViewModel by instance()
    private val accountViewModel: AccountViewModel by instance()

    /**
     * Holds one MySignBean per day of the week. getSignList fills it, updateDays rewrites its
     * flags, and the adapter is handed this same list.
     */
    private val signList: MutableList<MySignBean> = ArrayList<MySignBean>()
    private lateinit var signAdapter: MySignAdapter
    /**
     * Count of consecutive sign-in days last given to updateDays, and also the index of the next
     * day to sign.
     */
    private var signDays = 0
    /**
     * Set when the user leaves to do the reading task, so that onResume reloads the reading time
     * once on return.
     */
    private var isRefreshTask = false // 是否需要更新任务状态
    /**
     * Awards whose trigger_type is 74, collected from the task list by refreshTaskData and used as
     * the milestones of the reading track.
     */
    private var readComicAwardsList: MutableList<ActionAwardsBean> = ArrayList()
    /**
     * Mirrors App.INSTANCE.isAdOff and picks which ad-free dialog the ad button opens.
     */
    var isAdOff = false
    /**
     * True once the ad helper returns a video for the points task; while false, the video task row
     * stays hidden.
     */
    var isVideoAd = false
    /**
     * True once the ad helper returns a sign-in video; passed to MySignDialog.
     */
    var isSignAd = false

    /**
     * Builds a child container that extends the parent and adds the account and welfare view model
     * bindings the by instance() fields resolve from.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(accountModule)
        import(welfareCenterActViewModel)
    }

    override fun isBlackStatusBar(): Boolean {
        return true
    }

    override val layoutId: Int = R.layout.activity_welfare_center

    /**
     * Wires every section: click handlers, LiveData observers, the sign grid, and the first data
     * load. The observers must be registered before requestData so that no result arrives
     * unobserved.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<MyToolBar>(R.id.tool_bar).setTextCenter("福利中心")
        findViewById<MyToolBar>(R.id.tool_bar).tvCenter?.setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<CanRefreshLayout>(R.id.refresh).setOnRefreshListener(this)
        findViewById<CanRefreshLayout>(R.id.refresh).setRefreshEnabled(true)
        findViewById<TextView>(R.id.tv_take_cash).setOnClickListener { view -> // 防抖动
            view.noMultiClick()
            startActivity(Intent(this, AccountScore2CashActivity::class.java))
            overridePendingTransition(R.anim.activity_switch_push_left_in, R.anim.activity_switch_push_left_out)
            UMengHelper.getInstance().onEventBoonClick(context, view, "去提现>")
        }
        // 签到
        findViewById<TextView>(R.id.tv_go_sign).setOnClickListener { view -> // 防抖动
            view.noMultiClick()
            viewModel.postGoSign()
            UMengHelper.getInstance().onEventBoonClick(context, view, "签到领红包")
        }
        // Uses the locally stored sign-in state so the button is disabled before any network reply
        // arrives.
        if (Utils.signToday(context)) {
            findViewById<TextView>(R.id.tv_go_sign).text = "已领取"
            findViewById<TextView>(R.id.tv_go_sign).isEnabled = false
        }
        adStatus()
        // Fires after a sign-in post. A successful sign or has_sign of 1 stores today's sign-in
        // locally, and the grid is redrawn as signed.
        viewModel.signWeekBean.observe(this, Observer { mySignWeekBean ->
            // 刷新今日是否已签到
            if (mySignWeekBean.success || mySignWeekBean.has_sign == 1) {
                Utils.refreshSignToday(context)
            }
            // 更新签到UI
            updateDays(mySignWeekBean.continue_days, true)
            // 展示签到弹窗
            if (mySignWeekBean.current_rewards != null && mySignWeekBean.current_rewards.size > 0) {
                // Only the first entry of current_rewards is shown in the dialog, as its number
                // followed by its name.
                val item: MySignBean = mySignWeekBean.current_rewards.get(0)
                MySignDialog(context, item.num.toString() + item.name, isSignAd) {// 观看视频签到
                    // Captured before the ad is requested, so the elapsed time sent later also
                    // includes ad loading and playback. For example, 31,500 ms becomes "31" after
                    // integer division by 1000.
                    val startTime = System.currentTimeMillis()
                    AdvUpHelper.getInstance().getSDKVideoSign {
                        // The ad lookup answers asynchronously, so the screen may already be
                        // closing; in that case nothing is shown.
                        if (context.isFinishing) {
                            return@getSDKVideoSign
                        }
                        if (it is OpenAdvBean) { // 展示广告
                            TTVideoAdvHelper.getInstance().setVideo(context, it, "", object : TTVideoAdvHelper.OnTVAdvListener {
                                override fun onVideoComplete() {
                                    // 广告回调成功
                                    val endTime = System.currentTimeMillis()
                                    // Sends the ad id, its position and the elapsed whole seconds;
                                    // the server's reply arrives through adAddScore.
                                    viewModel.postSignAddScore(it.advID,it.position.toString(),((endTime-startTime)/1000).toString())
                                }
                            }, 0, 54)
                        }
                    }
                }.show()
                // Reloads the account one second later on the main thread, through the toolbar's
                // message queue, so the score line picks up the sign-in reward.
                findViewById<MyToolBar>(R.id.tool_bar).postDelayed({ accountViewModel.getUserAccountInfo() }, 1000)
            }
        })
        // The first sign-info reply both ends the refresh spinner and draws the grid from the
        // server's streak and today_sign flag.
        viewModel.signInfo.observe(this, Observer { signInfoBean ->
            findViewById<CanRefreshLayout>(R.id.refresh).refreshComplete()
            updateDays(signInfoBean.continue_days, signInfoBean.today_sign)
        })
        viewModel.adAddScore.observe(this, Observer {
            // A null or zero amount shows no dialog.
            if (it != null && it > 0) { // 广告增加的红包
                LotteryAwardDialog(context, it).show()
                findViewById<MyToolBar>(R.id.tool_bar).postDelayed({ accountViewModel.getUserAccountInfo() }, 1000)
            }
        })
        // 阅读时长
        viewModel.readTime.observe(this, Observer { readTimeBean ->
            if (readTimeBean != null) {
                // Integer division turns the value into whole minutes, so 125,000 becomes 2.
                val readTime: Long = readTimeBean.today / 1000 / 60
                updateReadTime(readTime)
            }
        })
        // 任务
        viewModel.taskOnlineBean.observe(this, Observer { task ->
            // 看视频任务
            if (task?.video != null&&isVideoAd) {
                // The row is shown only when the task exists and isVideoAd is already true;
                // adStatus re-posts the same value so this observer runs again if the ad answer
                // comes back later.
                findViewById<LinearLayout>(R.id.ll_video).visible()
                // Caps the shown count at the total, so 5 used out of 3 displays as 3/3.
                val finishNum: Int = if (task.video.used_number >= task.video.total_number) {
                    task.video.total_number
                } else {
                    task.video.used_number
                }
                findViewById<TextView>(R.id.tv_video_title).text = getString(R.string.task_count_num, task.video.name, "$finishNum/${task.video.total_number}")
                // When finished, the button gets an empty listener, replacing any earlier one.
                if (task.video.used_number >= task.video.total_number) {
                    findViewById<TextView>(R.id.tv_video_go).setText(R.string.task_done)
                    findViewById<TextView>(R.id.tv_video_go).setOnClickListener { }
                } else {
                    // The task id is captured when the row is bound; the click later claims that
                    // id, even if newer data has arrived since.
                    val onlineTaskTriggerId = task.video.task_id
                    findViewById<TextView>(R.id.tv_video_go).setText(R.string.task_go_do)
                    findViewById<TextView>(R.id.tv_video_go).setOnClickListener { view ->
                        AdvUpHelper.getInstance().getSDKVideoJifen {
                            // Returns early if the activity is gone by the time the ad helper
                            // answers.
                            if (context == null || context.isFinishing) {
                                return@getSDKVideoJifen
                            }
                            if (it is OpenAdvBean) { // 展示广告
                                TTVideoAdvHelper.getInstance()
                                    .setVideo(context, it, "", object : TTVideoAdvHelper.OnTVAdvListener {
                                        override fun onVideoComplete() { // 广告回调成功
                                            UserTaskNewHelper.getInstance().receiveOnlineTask(onlineTaskTriggerId, this@WelfareCenterActivity, object : UserTaskNewHelper.OnlineTaskReceiveCallBack {
                                                override fun onResponse(isSuccess: Boolean) {
                                                    if (isSuccess) {
                                                        // 刷新数量提示
                                                        val onlineTaskBean: Video? = viewModel.taskOnlineBean.value?.video
                                                        // On success the used count is increased locally.
                                                        // Assigning the value back to itself makes the
                                                        // LiveData notify observers, so the row redraws
                                                        // without a network call. If the cached task is
                                                        // missing, it is reloaded from the server instead.
                                                        if (onlineTaskBean != null) {
                                                            onlineTaskBean.used_number = onlineTaskBean.used_number + 1
                                                            viewModel.taskOnlineBean.value = viewModel.taskOnlineBean.value
                                                            findViewById<MyToolBar>(R.id.tool_bar).postDelayed({ accountViewModel.getUserAccountInfo() }, 1000)
                                                        } else {
                                                            viewModel.getOnlineTask()
                                                        }
                                                    }
                                                }
                                            })
                                        }
                                    }, 0, 54)
                            }
                        }
                    }
                }
            } else {
                findViewById<LinearLayout>(R.id.ll_video).gone()
            }
            // 分享任务
            if (task?.share != null) {
                // Same clamping and done/go logic as the video row, but tapping go just finishes
                // this activity.
                findViewById<LinearLayout>(R.id.ll_share).visible()
                val finishNum: Int = if (task.share.used_number >= task.share.total_number) {
                    task.share.total_number
                } else {
                    task.share.used_number
                }
                findViewById<TextView>(R.id.tv_share_title).text = getString(R.string.task_count_num, task.share.name, "$finishNum/${task.share.total_number}")
                if (task.share.used_number >= task.share.total_number) {
                    findViewById<TextView>(R.id.tv_share_go).setText(R.string.task_done)
                    findViewById<TextView>(R.id.tv_share_go).setOnClickListener { }
                } else {
                    findViewById<TextView>(R.id.tv_share_go).setText(R.string.task_go_do)
                    findViewById<TextView>(R.id.tv_share_go).setOnClickListener { context.finish() }
                }
            } else {
                findViewById<LinearLayout>(R.id.ll_share).gone()
            }
        })
        App.INSTANCE.dataIntent.observe(this, Observer {
        })
        // Fills the score line, the cash value and today's score. The cash value is score divided
        // by account.rate, formatted by Utils.formatDoubleHalfUp2; for example 1234 and 100 give
        // 12.34 before formatting.
        accountViewModel.mAccountBean.observe(this, Observer { account -> //待提现金额
            findViewById<TextView>(R.id.tv_score).text = account.score.toString()
            findViewById<TextView>(R.id.tv_cash).text = context.getString(R.string.take_cash_money_tips, Utils.formatDoubleHalfUp2(account.score.toDouble() / account.rate))
            findViewById<TextView>(R.id.tv_score_today).text = getString(R.string.task_score_today, account.score_today.toString())
        })
        // Tapping a day in the grid posts a sign-in the same way the main sign button does.
        signAdapter = MySignAdapter(findViewById<RecyclerView>(R.id.recycler_sign)) {
            viewModel.postGoSign()
        }
        // Seven columns, so the seven sign beans form one row.
        findViewById<RecyclerView>(R.id.recycler_sign).layoutManager = GridLayoutManagerFix(context, 7)
        findViewById<RecyclerView>(R.id.recycler_sign).adapter = signAdapter
        // Must run before any updateDays call from an observer, because updateDays indexes into
        // signList.
        getSignList()
        requestData()
        // 抽奖游戏
        findViewById<TextView>(R.id.tv_lottery_go).setOnClickListener { view -> // 防抖动
            view.noMultiClick()
            // After the lottery dialog reports back, the account is reloaded at once, without the
            // one-second delay used elsewhere.
            ComicLotteryDialog(context, shareView) {
                accountViewModel.getUserAccountInfo()
            }.show()
            UMengHelper.getInstance().onEventBoonClick(context, view, "抽奖游戏")
        }
        // 免广告视频任务
        App.INSTANCE.isAdOff.observe(this, Observer {
            isAdOff = it
            if (isAdOff) {
                findViewById<TextView>(R.id.tv_ad_go).text = getString(R.string.task_video_ad_get_use)
            } else {
                findViewById<TextView>(R.id.tv_ad_go).text = getString(R.string.task_video_ad_get)
            }
        })
        findViewById<TextView>(R.id.tv_read_desc_tips).text = Html.fromHtml(getString(R.string.task_read_desc_tips))
        // 获取免广告
        findViewById<TextView>(R.id.tv_ad_go).setOnClickListener { view -> // 防抖动
            view.noMultiClick()
            // When ad-free time is not active, a confirmation dialog leads to a clear-ad video,
            // and only a completed video grants the time. Otherwise the dialog shows how much
            // ad-free time is left.
            if (!isAdOff) { // 提醒--看视频免广告
                AdOffDialog(context).showViewAdSelectDialog {
                    AdvUpHelper.getInstance().getSDKVideoClearAdv { openAdvBean ->
                        if (context.isFinishing) {
                            return@getSDKVideoClearAdv
                        }
                        if (openAdvBean is OpenAdvBean) { // 展示广告
                            TTVideoAdvHelper.getInstance()
                                .setVideo(context, openAdvBean, "", object : TTVideoAdvHelper.OnTVAdvListener {
                                    override fun onVideoComplete() { // 广告回调成功
                                        getVideoAdOff()
                                    }
                                }, 0, 54)
                        }
                    }
                }
            } else { // 提醒--还有多久去广告
                AdOffDialog(context).showViewAdTimeDialog(this)
            }
            UMengHelper.getInstance().onEventBoonClick(context, view, "看视频免广告")
            UMengHelper.getInstance().onPopupViewEvent(context, "com.daltavex.allfree.view.dialog.AdOffDialog", "免广告领取弹窗", "免广告领取弹窗", "", "")
        }
        findViewById<TextView>(R.id.tv_invite_go).setOnClickListener { view -> // 防抖动
            view.noMultiClick()
            // With an empty invite URL the tap does nothing but still logs the analytics event
            // below.
            if (!TextUtils.isEmpty(Constants.user_invite_url)) { // 跳转邀请页
                // The URL and an agreement flag of true go into the bundle; the null check only
                // covers putObjectExt returning null.
                val bundle: Bundle? = putObjectExt(putObjectExt(Bundle(), "url", Constants.user_invite_url), "agreement", true)
                val intent = Intent(this, WebActivity::class.java)
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                startActivity(intent)
                overridePendingTransition(R.anim.activity_switch_push_left_in, R.anim.activity_switch_push_left_out)
            }
            UMengHelper.getInstance().onEventBoonClick(context, view, "邀好友赚提现额度")
        }
    }

    /**
     * Reloads only the read time; its observer then redraws the reading track with the list
     * already held.
     */
    override fun onResume() {
        super.onResume()
        if (isRefreshTask) {
            isRefreshTask = false
            viewModel.loadReadTime()
        }
    }

    /**
     * Grants ten minutes (600 × 1000 ms) of ad-free time. The expiry is stored as now plus that
     * duration, and the app timer is started with the same duration so both agree.
     */
    private fun getVideoAdOff() {
        PreferenceUtil.putLong("SAVE_AD_OFF_TIME", System.currentTimeMillis() + 600 * 1000L, context)
        App.INSTANCE.startVideoAdOff(600 * 1000L)
        findViewById<TextView>(R.id.tv_ad_go).text = getString(R.string.task_video_ad_get_use)
        AdOffDialog(context).showViewAdGetDialog()
    }

    /**
     * Starts the four independent loads of a full refresh; each ends in its own observer or
     * callback, in no fixed order.
     */
    private fun requestData() {
        viewModel.loadSignInfo()
        viewModel.getOnlineTask()
        accountViewModel.getUserAccountInfo()
        // Passing true lets the helper also return review tasks; this is the only call in the
        // screen.
        getUIShowTask(true)
    }

    private fun getUIShowTask(isCanReviewTask: Boolean) {
        // The reply may come from the helper's native cache or from the network; both are handled
        // the same way, and a null task bean is ignored.
        UserTaskNewHelper.getInstance().getUIShowTaskList(object : DownLoadExcTaskData.OnLoadTaskListener {
            override fun onDataCallBack(taskDataBean: TaskDataBean?, resultBean: ResultBean?, isNativeCache: Boolean) {
                if (context.isFinishing) {
                    return
                }
                if (taskDataBean != null) {
                    refreshTaskData(taskDataBean)
                }
            }
        }, isCanReviewTask)
    }

    /**
     * Rebuilds the milestone list from scratch on each call, so claiming a reward and refreshing
     * do not duplicate entries. It then reloads the read time, which redraws the track.
     */
    fun refreshTaskData(taskDataBean: TaskDataBean) {
        readComicAwardsList.clear()
        for (sortTaskBean in taskDataBean.sort_tasks) {
            for (taskBean in sortTaskBean.task_list) {
                for (actionAwardsBean in taskBean.action_awards) {
                    when (actionAwardsBean.trigger_type) {
                        74 -> {
                            readComicAwardsList.add(actionAwardsBean)
                        }
                        else -> {
                        }
                    }
                }
            }
        }
        updateTaskStatus()
    }

    override fun onRefresh() {
        requestData()
    }

    /**
     * Creates seven blank days and draws them with a streak of 0, which marks the first day as the
     * one to sign.
     */
    private fun getSignList() {
        signList.clear()
        for (i in 1..7) {
            val bean = MySignBean()
            signList.add(bean)
        }
        updateDays(0, false)
    }

    /**
     * Marks the first `days` beans as signed and clears the rest. When today is not signed, the
     * bean at index `days` is flagged as the next to sign; for example, days 3 marks indices 0–2
     * signed and index 3 to sign. The sign button is only ever disabled here, never re-enabled.
     */
    fun updateDays(days: Int, isSigned: Boolean) {
        findViewById<TextView>(R.id.tv_sign_days).text = getString(R.string.sign_days, days)
        signDays = days
        signAdapter.setSignDays(signDays)
        for (i in 0 until signDays) {
            signList[i].isSigned = true
            signList[i].showToSign = false
        }
        for (i in signDays until signList.size) {
            signList[i].isSigned = false
            signList[i].showToSign = false
        }
        if (isSigned) {
            findViewById<TextView>(R.id.tv_go_sign).text = "已领取"
            findViewById<TextView>(R.id.tv_go_sign).isEnabled = false
        } else {
            signList[signDays].showToSign = true
        }
        // Hands the same list object back to the adapter so it redraws with the new flags.
        signAdapter.list = signList
    }

    private fun updateTaskStatus() {
        viewModel.loadReadTime()
    }

    /**
     * Needs at least four milestones, or else the whole reading section is hidden. The list is
     * sorted by min_value so that indices 0 to 3 are the four thresholds in ascending order.
     */
    private fun updateReadTime(readTime: Long) {
        if (readComicAwardsList.size < 4) {
            findViewById<LinearLayout>(R.id.ll_read_task).gone()
            return
        }
        readComicAwardsList.sortWith(Comparator { lhs, rhs ->
            (lhs.min_value - rhs.min_value).toInt()
        })
        findViewById<LinearLayout>(R.id.ll_read_task).visible()
        // Thresholds are read after sorting, so minute1 is the smallest.
        val minute1 = readComicAwardsList[0].min_value.toInt()
        val minute2 = readComicAwardsList[1].min_value.toInt()
        val minute3 = readComicAwardsList[2].min_value.toInt()
        val minute4 = readComicAwardsList[3].min_value.toInt()
        findViewById<TextView>(R.id.tv_1).text = getString(R.string.task_read_time_minute, minute1)
        findViewById<TextView>(R.id.tv_2).text = getString(R.string.task_read_time_minute, minute2)
        findViewById<TextView>(R.id.tv_3).text = getString(R.string.task_read_time_minute, minute3)
        findViewById<TextView>(R.id.tv_4).text = getString(R.string.task_read_time_minute, minute4)
        findViewById<TextView>(R.id.tv_read_time).text = getString(R.string.task_read_time_today, readTime)
        // The go-read button always jumps using the smallest milestone's trigger type and bean,
        // whichever milestone is next.
        findViewById<TextView>(R.id.tv_read_go).setOnClickListener { view -> // 防抖动
            view.noMultiClick()
            // Marks that the reading time should be reloaded when the user comes back to this
            // screen.
            isRefreshTask = true
            // 跳转任务
            UserTaskNewHelper.getInstance().JumpToDoTask(context, readComicAwardsList[0].trigger_type, null, readComicAwardsList[0])
            UMengHelper.getInstance().onEventBoonClick(context, view, "去阅读")
        }
        // 跳转数据刷新
        readComicAwardsList[0].nativeTaskBean.nativeExcTimes = readTime
        readComicAwardsList[1].nativeTaskBean.nativeExcTimes = readTime
        readComicAwardsList[2].nativeTaskBean.nativeExcTimes = readTime
        readComicAwardsList[3].nativeTaskBean.nativeExcTimes = readTime
        // Every milestone's native bean has just been given today's minutes as nativeExcTimes, so
        // getTaskStatus below judges them against current progress. Under 10 minutes the method
        // stops here, and neither the bar nor any milestone icon is changed.
        if (readTime < 10) {
            return
        }
        // 计算进度长度
        var width = 0
        // Segment length in dp; the computed width is converted to pixels with dp2px before it is
        // applied.
        val eachWidth = 85 //每个图标长度
        // Three 85 dp segments join the four milestones, and the bar fills in proportion inside
        // the segment that holds readTime. With milestones 10, 30, 60 and 120 minutes, 20 minutes
        // gives 85*10/20 = 42 dp and 45 minutes gives 85 + 85*15/30 = 127 dp. The division is on
        // Long values, so fractions are dropped. Below the first milestone the width is 0, and
        // past the fourth the bar is full.
        width = if (minute1 <= readTime && minute2 > readTime) {
            (eachWidth * (readTime - minute1) / (minute2 - minute1)).toInt()
        } else if (minute2 <= readTime && minute3 > readTime) {
            (eachWidth + eachWidth * (readTime - minute2) / (minute3 - minute2)).toInt()
        } else if (minute3 <= readTime && minute4 >= readTime) {
            (eachWidth * 2 + eachWidth * (readTime - minute3) / (minute4 - minute3)).toInt()
        } else if (readTime > minute4) {
            eachWidth * 3
        } else {
            0
        }
        // The front bar is made visible and resized to the computed width; the track behind it is
        // not changed here.
        findViewById<View>(R.id.view_front).visible()
        val layoutParams: ViewGroup.LayoutParams = findViewById<View>(R.id.view_front).getLayoutParams()
        layoutParams.width = dp2px(this, width)
        findViewById<View>(R.id.view_front).setLayoutParams(layoutParams)
        // 刷新状态
        if (readTime >= minute1) {
            // Each reached milestone gets a filled dot and has its icon and title redrawn from its
            // task status. Unreached milestones are left as they were drawn before.
            findViewById<View>(R.id.view_1).setBackgroundResource(R.drawable.shape_circle_10_ffd73b_bg)
            updateReadTimeStatus(findViewById<ImageView>(R.id.iv_bg_1), readComicAwardsList[0], findViewById<TextView>(R.id.tv_1))
        }
        if (readTime >= minute2) {
            findViewById<View>(R.id.view_2).setBackgroundResource(R.drawable.shape_circle_10_ffd73b_bg)
            updateReadTimeStatus(findViewById<ImageView>(R.id.iv_bg_2), readComicAwardsList[1], findViewById<TextView>(R.id.tv_2))
        }
        if (readTime >= minute3) {
            findViewById<View>(R.id.view_3).setBackgroundResource(R.drawable.shape_circle_10_ffd73b_bg)
            updateReadTimeStatus(findViewById<ImageView>(R.id.iv_bg_3), readComicAwardsList[2], findViewById<TextView>(R.id.tv_3))
        }
        if (readTime >= minute4) {
            findViewById<View>(R.id.view_4).setBackgroundResource(R.drawable.shape_circle_10_ffd73b_bg)
            updateReadTimeStatus(findViewById<ImageView>(R.id.iv_bg_4), readComicAwardsList[3], findViewById<TextView>(R.id.tv_4))
        }
    }

    /**
     * Sets a milestone's icon, size and click handler from the status of its native task at the
     * current time. Claimable icons are 40 dp and all others 32 dp, and the new size is applied at
     * the end through setLayoutParams.
     */
    private fun updateReadTimeStatus(imageView: ImageView, actionAwardsBean: ActionAwardsBean, tvTitle: TextView) {
        val readCode: Int = actionAwardsBean.nativeTaskBean.getTaskStatus(System.currentTimeMillis())
        val params: ViewGroup.LayoutParams = imageView.getLayoutParams()
        val width40 = dp2px(this, 40)
        val width32 = dp2px(this, 32)
        // 1: 可领取, 2: 已领取, 其余: 未达成
        when (readCode) {
            1 -> {
                imageView.setImageResource(R.mipmap.icon_qmmh_hb32)
                params.width = width40
                params.height = width40
                tvTitle.setText(R.string.task_go_can_get)
                // Only a claimable icon gets a listener; the other branches clear it, so a
                // milestone cannot be claimed twice from this screen.
                imageView.setOnClickListener { view: View? ->
                    UserTaskNewHelper.getInstance().receiveTaskPosPupup(object : DownLoadExcTaskData.OnReceiveTaskListener {
                                    override fun onReceiveTaskCallBack(receiveTaskResultBean: ReceiveTaskResultBean?) {
                                        // A null result is ignored; all other handling sits inside
                                        // try so that a bad reply only prints a stack trace.
                                        if (receiveTaskResultBean == null) return
                                        try {
                                            // On code 200 the award numbers are summed; a positive
                                            // total shows the reward dialog and schedules an
                                            // account reload.
                                            if (receiveTaskResultBean.nativeCode == 200) { // 显示弹窗
                                                if (receiveTaskResultBean.receiveTaskResult != null && receiveTaskResultBean.receiveTaskResult.awardresult != null) {
                                                    val awardresult: List<ReceiveTaskResultBean.ReceiveTaskAward> = receiveTaskResultBean.receiveTaskResult.awardresult
                                                    var num = 0
                                                    if (!awardresult.isEmpty()) {
                                                        for (award in awardresult) {
                                                            num += award.number
                                                        }
                                                    }
                                                    if (num > 0) {
                                                        LotteryAwardDialog(context, num).show()
                                                        findViewById<MyToolBar>(R.id.tool_bar).postDelayed({ accountViewModel.getUserAccountInfo() }, 1000)
                                                    }
                                                }
                                                // Rebuilds the milestone list from the task data
                                                // returned with the claim, which also reloads the
                                                // read time and redraws the track.
                                                refreshTaskData(receiveTaskResultBean.taskDataBean)
                                            } else { // 错误提示
                                                // Any other code shows the server message if one
                                                // exists, and code 201 still rebuilds the track from
                                                // the returned task data.
                                                if (receiveTaskResultBean.resultBean != null) {
                                                    this@WelfareCenterActivity.toast(receiveTaskResultBean.resultBean.msg)
                                                }
                                                if (receiveTaskResultBean.nativeCode == 201) {
                                                    refreshTaskData(receiveTaskResultBean.taskDataBean)
                                                }
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }, actionAwardsBean.nativeTaskBean.task_id, actionAwardsBean.nativeTaskBean, false)
                }
            }
            // Status 2 shows the claimed icon at the smaller size.
            2 -> {
                imageView.setImageResource(R.mipmap.icon_hb32_ylq)
                params.width = width32
                params.height = width32
                imageView.setOnClickListener(null)
            }
            else -> {
                imageView.setImageResource(R.mipmap.icon_qmmh_hb32_a)
                params.width = width32
                params.height = width32
                imageView.setOnClickListener(null)
            }
        }
        imageView.setLayoutParams(params)
    }

    /**
     * Makes three independent ad lookups. Their replies can arrive in any order and each only
     * updates its own flag or row, skipping the update if the activity is finishing.
     */
    private fun adStatus() {
        // A null clear-ad result hides the ad-free row entirely.
        AdvUpHelper.getInstance().getSDKVideoClearAdv { openAdvBean ->
            if (context.isFinishing) {
                return@getSDKVideoClearAdv
            }
            if (openAdvBean == null) {
                findViewById<LinearLayout>(R.id.ll_ad).gone()
            } else {
                findViewById<LinearLayout>(R.id.ll_ad).visible()
            }
        }
        // A missing points video hides the video task row and leaves isVideoAd false. When a video
        // exists and task data is already loaded, re-posting the task value reruns its observer so
        // the row can appear.
        AdvUpHelper.getInstance().getSDKVideoJifen {
            if (context.isFinishing) {
                return@getSDKVideoJifen
            }
            if (it == null) {
                findViewById<LinearLayout>(R.id.ll_video).gone()
            }
            isVideoAd = it!=null
            if (isVideoAd && viewModel.taskOnlineBean.value != null) {
                viewModel.taskOnlineBean.value = viewModel.taskOnlineBean.value
            }
        }
        // Stores only whether a sign-in video is available; the dialog shown after signing reads
        // it.
        AdvUpHelper.getInstance().getSDKVideoSign {
            if (context.isFinishing) {
                return@getSDKVideoSign
            }
            isSignAd = it!=null
        }
    }
}
