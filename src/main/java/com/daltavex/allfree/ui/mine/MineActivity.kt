/*
 * Builds the personal page: a header with the current user, point and reading-time figures, a
 * rotating notice strip, invite and share actions, and cover previews of followed and recently
 * read titles. initView reads the cached user from App, subscribes to App-wide and view-model
 * LiveData, wires click handlers, then asks the view model to load its data; each result reaches
 * the screen only through those observers. Pull-to-refresh reloads the same data and also requests
 * fresh user info. onResume queries FocusHelper and HistoryHelper each time the page becomes
 * visible, and both results feed the shared counters that decide whether the cover rows are shown.
 */
package com.daltavex.allfree.ui.mine

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.Observer

import com.canyinghao.canrefresh.CanRefreshLayout
import com.canyinghao.canshare.model.ShareContent
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.copyToClipboard
import com.daltavex.allfree.ext.getStatusBarHeight
import com.daltavex.allfree.ext.gone
import com.daltavex.allfree.ext.invisible
import com.daltavex.allfree.ext.noMultiClick
import com.daltavex.allfree.ext.putObjectExt
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.visible
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.FocusBean
import com.daltavex.allfree.model.HistoryBean
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.ui.account.AccountActivity
import com.daltavex.allfree.ui.account.AccountScore2CashActivity
import com.daltavex.allfree.ui.adapter.MineNoticeViewpagerAdapter
import com.daltavex.allfree.ui.mine.bind.mineActViewModule
import com.daltavex.allfree.ui.mine.viewmodel.MineActViewModel
import com.daltavex.allfree.ui.webview.WebActivity
import com.daltavex.allfree.utils.UMengHelper
import com.daltavex.allfree.view.ultraviewpager.UltraViewPager

import kotlinx.android.synthetic.main.activity_mine.*

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

/**
 * Implements CanRefreshLayout.OnRefreshListener so the layout's pull gesture calls onRefresh
 * below.
 */
class MineActivity : SwipeBackActivity(), CanRefreshLayout.OnRefreshListener {

    /**
     * Lazy, so the container is only built on first access; it inherits every binding of
     * parentKodein and adds mineActViewModule, which has to provide MineActViewModel for the
     * viewModel delegate.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(mineActViewModule)
    }

    override val layoutId: Int = R.layout.activity_mine

    /**
     * Resolved from the kodein container above, so it is available only once that container can be
     * built.
     */
    private val viewModel: MineActViewModel by instance()

    /**
     * Recreated each time non-empty notice data arrives, and read only inside that branch, so it
     * is never accessed before assignment.
     */
    private lateinit var pagerAdapter: MineNoticeViewpagerAdapter

    /**
     * Provides the followed-titles list asynchronously through a callback; see onResume.
     */
    private val focusHelper = FocusHelper()

    private val historyHelper = HistoryHelper()

    //用户信息
    private var mUserInfo: UserBean? = null

    /**
     * Assigned in shareInit, which runs before any share button listener can fire, so the
     * listeners always see an initialised value.
     */
    private lateinit var shareContent: ShareContent

    /**
     * Last known followed-title count; kept as a field because setHistoryStatus also reads it to
     * decide the shared cover visibility.
     */
    private var focusNum = 0

    /**
     * Last known history count, read by setFocusStatus for the same shared visibility rule.
     */
    private var historyNum = 0

    /**
     * Order matters: the observers are registered before initData starts loading, so no LiveData
     * result fired by those loads is missed.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        //设置沉浸式高度
        if (Utils.isAtLeastLollipop()) {
            // Applied only when Utils.isAtLeastLollipop() is true; the top spacer takes the status bar
            // height so the content starts below it.
            top_view.layoutParams.height = getStatusBarHeight(this)
        }

        //用户信息处理
        mUserInfo = App.INSTANCE.getUserInfo()
        // Renders the cached user at once so the header is not empty while newer data is pending.
        initUserInfo()

        // Any later user update posted App-wide replaces the cached copy and redraws the header.
        App.INSTANCE.dataUserBean.observe(this, Observer {
            mUserInfo = it
            initUserInfo()
        })

        App.INSTANCE.dataIntent.observe(this, Observer {
            // String?.equals is null-safe here, so an intent with no action is simply ignored;
            // only the score-change action triggers a reload of account info.
            if (it?.action.equals("ACTION_LIMIT_SCORE_CHANGE")) {
                viewModel.loadAccountInfo()
            }
        })

        viewModel.dataUserInfo.observe(this, Observer {
            // Both this observer and the toast observer stop the refresh indicator, so it ends
            // whether the view model answers with user info or with a message.
            refresh.refreshComplete()
        })

        viewModel.dataToastMsg.observe(this, Observer {
            refresh.refreshComplete()
        })

        //邀请码
        viewModel.inviteCode.observe(this, Observer {
            tv_invite_code.text = it.invite_code
        })

        // 账户信息
        viewModel.accountInfo.observe(this, Observer {
            // Everything in this block is wrapped so a failure while formatting the account
            // figures is only printed and does not crash the observer.
            try {
                tv_my_points.text = "${it.score}"
                tv_today_points.text = "${it.score_today}"
                // 可提现信息
                if (it.score >= 100) {
                    // The cash-out amount is score divided by rate; e.g. score 250 and rate 100
                    // give 2.5, which Utils.formatDoubleHalfUp2 formats before it is placed in the
                    // tips string.
                    ll_cash_out_money.visible()
                    tv_cash_out_money.text = context.getString(R.string.take_cash_money_tips, Utils.formatDoubleHalfUp2(it.score.toDouble() / it.rate))
                } else {
                    ll_cash_out_money.gone()
                }

                //新用户提现提示
                if (it.is_new) {
                    // invisible rather than gone, so the hint keeps its space and the layout does
                    // not shift.
                    ll_cash_out_hint.visible()
                } else {
                    ll_cash_out_hint.invisible()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        })

        // 头条消息
        viewModel.noticeData.observe(this, Observer {
            // A null or empty list hides the whole notice strip and leaves the existing pager
            // untouched.
            if (it == null || it.isEmpty()) {
                ll_notice.gone()
            } else {
                ll_notice.visible()
                // Null entries are dropped before the adapter gets the list, so the adapter can
                // hold fewer items than it.size.
                pagerAdapter = MineNoticeViewpagerAdapter(it.filterNotNull().toMutableList(), context)
                ultra_viewpager.adapter = pagerAdapter
                ultra_viewpager.setScrollMode(UltraViewPager.ScrollMode.VERTICAL)
                // Looping is turned on only when there is more than one notice.
                ultra_viewpager.setInfiniteLoop(it.size > 1)
                ultra_viewpager.disableIndicator()
                // Checked against the adapter count, not the raw size, because nulls were filtered
                // out; a single real notice never auto-scrolls.
                if (pagerAdapter.count <= 1) {
                    ultra_viewpager.disableAutoScroll()
                } else {
                    // With two or more notices the pager advances automatically; 3000 is passed as
                    // the interval.
                    ultra_viewpager.setAutoScroll(3000)
                }
            }
        })

        // 阅读时长
        viewModel.readTime.observe(this, Observer {
            it?.run {
                // Treats today as milliseconds and divides down to whole minutes; e.g. 5,400,000 /
                // 1000 / 60 = 90.
                val minutes= it.today/1000/60
                tv_today_read_minutes.text=getString(R.string.mine_read_minutes,"$minutes")
            }
        })

        // Listeners are set before initData, which calls shareInit and so registers the share
        // buttons.
        initListeners()
        initData()
    }

    /**
     * Redraws the header from mUserInfo; safe calls keep it working when no user is cached.
     */
    private fun initUserInfo(){
        tv_name.text = mUserInfo?.uname
        // An empty string is passed when there is no head image URL, at 64 by 64 in the last-flag
        // mode setHttpUrl supports.
        iv_avatar.setHttpUrl(mUserInfo?.uhead ?: "", 64, 64, true)
        tv_id.text = "${getString(R.string.mine_id2,"${mUserInfo?.uid}")}"
    }

    /**
     * Most entries open another screen with the same push-left transition; the ones with analytics
     * first report the click with a label.
     */
    private fun initListeners() {
        // Enables pull-to-refresh and routes the gesture to onRefresh.
        refresh.setOnRefreshListener(this)
        refresh.setRefreshEnabled(true)

        // 编辑用户信息
        iv_edit_user_info.setOnClickListener {
            UMengHelper.getInstance().onEventMypageClick(context,iv_edit_user_info,"编辑")
            it.noMultiClick()
            startActivity(Intent(this, UserInfoEditActivity::class.java))
            overridePendingTransition(
                R.anim.activity_switch_push_left_in,
                R.anim.activity_switch_push_left_out
            )
        }

        // The name, id and avatar all lead to the same edit screen as the edit icon, but without
        // reporting an analytics event.
        tv_name.setOnClickListener {
            it.noMultiClick()
            startActivity(Intent(this, UserInfoEditActivity::class.java))
            overridePendingTransition(
                R.anim.activity_switch_push_left_in,
                R.anim.activity_switch_push_left_out
            )
        }

        tv_id.setOnClickListener {
            it.noMultiClick()
            startActivity(Intent(this, UserInfoEditActivity::class.java))
            overridePendingTransition(
                R.anim.activity_switch_push_left_in,
                R.anim.activity_switch_push_left_out
            )
        }

        iv_avatar.setOnClickListener {
            it.noMultiClick()
            startActivity(Intent(this, UserInfoEditActivity::class.java))
            overridePendingTransition(
                R.anim.activity_switch_push_left_in,
                R.anim.activity_switch_push_left_out
            )
        }

        // 阅读历史
        ll_read_history.setOnClickListener {
            UMengHelper.getInstance().onEventMypageClick(context,ll_read_history,"历史")
            it.noMultiClick()
            startActivity(Intent(this, HistoryActivity::class.java))
            overridePendingTransition(
                R.anim.activity_switch_push_left_in,
                R.anim.activity_switch_push_left_out
            )
        }

        //追更
        ll_catch_up.setOnClickListener {
            UMengHelper.getInstance().onEventMypageClick(context,ll_catch_up,"追更")
            it.noMultiClick()
            startActivity(Intent(this, FocusActivity::class.java))
            overridePendingTransition(
                R.anim.activity_switch_push_left_in,
                R.anim.activity_switch_push_left_out
            )
        }

        //我的下载
        ll_my_downloads.setOnClickListener {
            UMengHelper.getInstance().onEventMypageClick(context,ll_my_downloads,"我的下载")
            it.noMultiClick()
            startActivity(Intent(this, MyDownLoadActivity::class.java))
            overridePendingTransition(
                R.anim.activity_switch_push_left_in,
                R.anim.activity_switch_push_left_out
            )
        }

        ll_points_cash_out.setOnClickListener {
            UMengHelper.getInstance().onEventMypageClick(context,ll_points_cash_out,"积分提现")
            it.noMultiClick()
            startActivity(Intent(this, AccountScore2CashActivity::class.java))
            overridePendingTransition(
                R.anim.activity_switch_push_left_in,
                R.anim.activity_switch_push_left_out
            )
        }

        // 邀请好友
        ll_invite_friends.setOnClickListener {
            UMengHelper.getInstance().onEventMypageClick(context,ll_invite_friends,"邀请好友")
            it.noMultiClick()
            // The invite page is opened only when an invite URL is configured; otherwise the tap
            // does nothing.
            if (!TextUtils.isEmpty(Constants.user_invite_url)) {
                // The WebActivity extras carry the invite URL and an agreement flag set to true.
                val bundle = Bundle().putObjectExt("url", Constants.user_invite_url).putObjectExt("agreement", true)
                val intent = Intent(this, WebActivity::class.java)
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                startActivity(intent)
                overridePendingTransition(
                    R.anim.activity_switch_push_left_in,
                    R.anim.activity_switch_push_left_out
                )
            }
        }

        //邀请好友 - 查看详情
        ll_invite_details.setOnClickListener {
            UMengHelper.getInstance().onEventMypageClick(context,ll_invite_details,"查看详情")
            it.noMultiClick()
            if (!TextUtils.isEmpty(Constants.user_invite_url)) {
                val bundle = Bundle().putObjectExt("url", Constants.user_invite_url).putObjectExt("agreement", true)
                val intent = Intent(this, WebActivity::class.java)
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                startActivity(intent)
                overridePendingTransition(
                    R.anim.activity_switch_push_left_in,
                    R.anim.activity_switch_push_left_out
                )
            }
        }

        // 我的积分
        ll_my_points.setOnClickListener {
            // The points, today-points, reading-time and account entries all open AccountActivity
            // through its own starter.
            it.noMultiClick()
            AccountActivity.startActivity(this)
        }

        // 今日积分
        ll_today_points.setOnClickListener {
            it.noMultiClick()
            AccountActivity.startActivity(this)
        }

        // 今日时长
        ll_today_read_minutes.setOnClickListener {
            it.noMultiClick()
            AccountActivity.startActivity(this)
        }

        // 我的账户
        ll_my_account.setOnClickListener {
            UMengHelper.getInstance().onEventMypageClick(context,ll_my_account,"我的账户")
            it.noMultiClick()
            AccountActivity.startActivity(this)
        }

        //帮助反馈
        ll_feedback.setOnClickListener {
            UMengHelper.getInstance().onEventMypageClick(context,ll_feedback,"帮助反馈")
            it.noMultiClick()
            startActivity(Intent(this, UserFeedBackNewActivity::class.java))
            overridePendingTransition(
                R.anim.activity_switch_push_left_in,
                R.anim.activity_switch_push_left_out
            )
        }

        //邀请码复制
        tv_invite_code.setOnClickListener {
            UMengHelper.getInstance().onEventMypageClick(context,tv_invite_code,"邀请码复制按钮")
            // Copies the code that is currently displayed and then asks the view model to load it
            // again; the success toast is shown right away, without waiting for that reload.
            context.copyToClipboard("text",tv_invite_code.text.toString())
            viewModel.loadInviteCode()
            toast(R.string.msg_copy_success)
        }

        // 设置
        ll_setting.setOnClickListener {
            UMengHelper.getInstance().onEventMypageClick(context,ll_setting,"设置")
            it.noMultiClick()
            startActivity(Intent(this, SettingActivity::class.java))
            overridePendingTransition(
                R.anim.activity_switch_push_left_in,
                R.anim.activity_switch_push_left_out
            )
        }
        iv_setting.setOnClickListener {
            UMengHelper.getInstance().onEventMypageClick(context,iv_setting,"设置")
            it.noMultiClick()
            startActivity(Intent(this, SettingActivity::class.java))
            overridePendingTransition(
                R.anim.activity_switch_push_left_in,
                R.anim.activity_switch_push_left_out
            )
        }

        iv_back.setOnClickListener {
            // The back icon goes through onBackPressed, so it behaves like the system back key.
            onBackPressed()
        }

        ll_contact_us.setOnClickListener {
            UMengHelper.getInstance().onEventMypageClick(context,ll_contact_us,"联系我们")
            it.noMultiClick()
            // Opens the contact page through WebActivity's starter with Constants.contactus.
            WebActivity.startActivity(context, Constants.contactus)
        }
    }

    /**
     * Initial load; unlike onRefresh it does not request user info, since the header already uses
     * the cached user.
     */
    private fun initData(){
        shareInit()
        viewModel.loadInviteCode()
        // 账户信息
        viewModel.loadAccountInfo()
        //头条公告
        viewModel.getApiNoticeData()
        // 阅读时长
        viewModel.loadReadTime()
    }

    /**
     * Builds one ShareContent that all four share buttons reuse; it is not rebuilt on refresh.
     */
    private fun shareInit() {
        shareContent = ShareContent()
        shareContent.title = Constants.invitefriend_share_title
        shareContent.content = Constants.invitefriend_share_content
        // The app icon is decoded as the share bitmap.
        val bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
        shareContent.mShareImageBitmap = bitmap
        // Falls back to an empty URL when no share URL is configured.
        shareContent.URL = if (!TextUtils.isEmpty(Constants.user_share_url)) Constants.user_share_url!! else ""
        // An empty image URL is used when Constants.app_log_url is null.
        shareContent.imageUrl = Constants.app_log_url ?: ""

        ll_qq.setOnClickListener {
            UMengHelper.getInstance().onEventMypageClick(context,ll_qq,"QQ")
            // Each button hands the shared content to the share view before calling its channel
            // method; when getShareView returns null, both calls are skipped.
            getShareView()?.setShareContent(shareContent)
            getShareView()?.qqShare()
        }
        ll_qq_zone.setOnClickListener {
            UMengHelper.getInstance().onEventMypageClick(context,ll_qq_zone,"QQ空间")
            getShareView()?.setShareContent(shareContent)
            getShareView()?.qqZoneShare()
        }
        ll_wx.setOnClickListener {
            UMengHelper.getInstance().onEventMypageClick(context,ll_wx,"微信")
            getShareView()?.setShareContent(shareContent)
            getShareView()?.weiChatShare()
        }
        ll_friends_circle.setOnClickListener {
            UMengHelper.getInstance().onEventMypageClick(context,ll_friends_circle,"朋友圈")

            getShareView()?.setShareContent(shareContent)
            getShareView()?.weiChatTimeLineShare()
        }
    }

    /**
     * Updates the follow counter and cover row; setHistoryStatus does the same for history, and
     * each re-checks both counts, so whichever callback arrives last decides visibility using both
     * current values.
     */
    private fun setFocusStatus(list: List<FocusBean>?) {
        // A null list counts as 0 and leaves the existing covers as they are, because the run
        // block below is skipped.
        focusNum = list?.size ?: 0
        tv_catch_up_num?.text = "${focusNum}"
        // Both cover rows hide only when there is nothing to show in either list; one non-empty
        // list shows both.
        if (focusNum == 0 && historyNum == 0) {
            rl_focus_cover?.visibility = View.GONE
            rl_history_cover?.visibility = View.GONE
        } else {
            rl_focus_cover?.visibility = View.VISIBLE
            rl_history_cover?.visibility = View.VISIBLE
        }
        // At most three covers are shown; a list of 5 is cut to its first 3.
        list?.run {
            // subList is only a view of the first three elements; this code reads it and does not
            // store it.
            val subList = if (list.size > 3) {
                list.subList(0, 3)
            } else {
                list
            }
            when (subList.size) {
                1 -> {
                    iv_catch_up_cover1.setHttpUrl(Utils.getCoverUrlById(list[0].comic_id), 63, 84, true)
                    iv_catch_up_cover2.setHttpUrl("res:///2131624286", 51, 68, true)
                    iv_catch_up_cover3.setHttpUrl("res:///2131624286", 51, 68, true)
                }
                2 -> {
                    iv_catch_up_cover1.setHttpUrl(Utils.getCoverUrlById(list[0].comic_id), 63, 84, true)
                    iv_catch_up_cover2.setHttpUrl(Utils.getCoverUrlById(list[1].comic_id), 51, 68, true)
                    iv_catch_up_cover3.setHttpUrl("res:///2131624286", 51, 68, true)
                }
                3 -> {
                    iv_catch_up_cover1.setHttpUrl(Utils.getCoverUrlById(list[0].comic_id), 63, 84, true)
                    iv_catch_up_cover2.setHttpUrl(Utils.getCoverUrlById(list[1].comic_id), 51, 68, true)
                    iv_catch_up_cover3.setHttpUrl(Utils.getCoverUrlById(list[2].comic_id), 51, 68, true)
                }
                else -> {
                    // Reached only for an empty list, since larger lists were trimmed to three.
                    iv_catch_up_cover1.setHttpUrl("res:///2131624286", 63, 84, true)
                    iv_catch_up_cover2.setHttpUrl("res:///2131624286", 51, 68, true)
                    iv_catch_up_cover3.setHttpUrl("res:///2131624286", 51, 68, true)
                }
            }
        }
    }

    /**
     * Mirrors setFocusStatus for reading history, writing historyNum and the history cover views.
     */
    private fun setHistoryStatus(list: List<HistoryBean>?) {
        historyNum = list?.size ?: 0
        tv_read_history_num?.text = "${historyNum}"
        // Same shared rule as in setFocusStatus, so both methods always agree on the two rows.
        if (historyNum == 0 && focusNum == 0) {
            rl_focus_cover?.visibility = View.GONE
            rl_history_cover?.visibility = View.GONE
        } else {
            rl_focus_cover?.visibility = View.VISIBLE
            rl_history_cover?.visibility = View.VISIBLE
        }
        list?.run {
            val subList = if (list.size > 3) {
                list.subList(0, 3)
            } else {
                list
            }
            when (subList.size) {
                1 -> {
                    iv_read_history_cover1.setHttpUrl(Utils.getCoverUrlById(list[0].comic_id), 63, 84, true)
                    iv_read_history_cover2.setHttpUrl("res:///2131624286", 51, 68, true)
                    iv_read_history_cover3.setHttpUrl("res:///2131624286", 51, 68, true)
                }
                2 -> {
                    iv_read_history_cover1.setHttpUrl(Utils.getCoverUrlById(list[0].comic_id), 63, 84, true)
                    iv_read_history_cover2.setHttpUrl(Utils.getCoverUrlById(list[1].comic_id), 51, 68, true)
                    iv_read_history_cover3.setHttpUrl("res:///2131624286", 51, 68, true)
                }
                3 -> {
                    iv_read_history_cover1.setHttpUrl(Utils.getCoverUrlById(list[0].comic_id), 63, 84, true)
                    iv_read_history_cover2.setHttpUrl(Utils.getCoverUrlById(list[1].comic_id), 51, 68, true)
                    iv_read_history_cover3.setHttpUrl(Utils.getCoverUrlById(list[2].comic_id), 51, 68, true)
                }
                else -> {
                    iv_read_history_cover1.setHttpUrl("res:///2131624286", 63, 84, true)
                    iv_read_history_cover2.setHttpUrl("res:///2131624286", 51, 68, true)
                    iv_read_history_cover3.setHttpUrl("res:///2131624286", 51, 68, true)
                }
            }
        }
    }

    /**
     * Runs on every return to the page, so covers reflect follows or history changed on other
     * screens.
     */
    override fun onResume() {
        super.onResume()
        // The two queries are independent; their callbacks may arrive in either order, which the
        // shared counter check handles.
        focusHelper.getFocusList { setFocusStatus(it) }
        historyHelper.getHistoryList { setHistoryStatus(it) }
    }

    /**
     * Repeats initData's loads and also requests user info; the refresh indicator stops through
     * the dataUserInfo or dataToastMsg observers.
     */
    override fun onRefresh() {
        // Uses the cached user's access token, or an empty string when no user is cached.
        viewModel.getUserInfo(App.INSTANCE.getUserInfo()?.access_token ?: "")
        viewModel.loadInviteCode()
        // 账户信息
        viewModel.loadAccountInfo()
        //头条公告
        viewModel.getApiNoticeData()
        // 阅读时长
        viewModel.loadReadTime()
    }

    /**
     * Reports this screen as a main-themed page to the base activity.
     */
    override fun isThemeMain(): Boolean = true
}
