/*
 * Runs a full-screen draw dialog in which a horizontal RecyclerView shows repeated copies of a
 * fixed 16-item prize strip. The view model supplies lottery info, which sets the remaining draw
 * count and fills a vertically cycling notice pager. Each accepted press of the draw button asks
 * the view model for a result, plays a button-and-content animation, and then smooth-scrolls the
 * strip to the won item. When that scroll goes idle, shouldFix triggers a 58dp correction, and
 * then the prize dialog chosen by the result id opens. The share, comic-share and video prizes end
 * in getAward, which claims the prize by transaction id.
 */
package com.daltavex.allfree.view.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.canyinghao.candialog.BaseAppCompatDialog
import com.canyinghao.canshare.listener.ShareListener
import com.canyinghao.canshare.model.OauthInfo
import com.daltavex.allfree.R
import com.daltavex.allfree.adsdk.toutiao.TTVideoAdvHelper
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.model.ComicLotteryBean
import com.daltavex.allfree.model.GoLotteryBean
import com.daltavex.allfree.model.OpenAdvBean
import com.daltavex.allfree.ui.adapter.ComicLotteryAdapter
import com.daltavex.allfree.ui.adapter.LotteryNoticeAdapter
import com.daltavex.allfree.ui.main.repository.ComicLotteryRepository
import com.daltavex.allfree.ui.main.viewmodel.ComicLotteryViewModel
import com.daltavex.allfree.utils.AdvUpHelper
import com.daltavex.allfree.utils.UMengHelper
import com.daltavex.allfree.view.other.CustomLayoutManager
import com.daltavex.allfree.view.other.ShareHelper
import com.daltavex.allfree.view.ultraviewpager.UltraViewPager
import kotlinx.android.synthetic.main.dialog_comic_lottery.*
import kotlin.math.max

/**
 * refreshUser lets the caller reload user data; it runs after a score prize and after each
 * successful claim. shareView may be null, in which case the share prize still opens its dialog
 * but no listener is set.
 */
class ComicLotteryDialog(val activity: BaseActivity, private val shareView: ShareHelper?, val refreshUser:()->Unit) : BaseAppCompatDialog(activity) {

    /**
     * Set only when the result animation ends and its smooth scroll starts, so the scroll listener
     * can tell that idle apart from others. It is cleared before the correction scroll, so that
     * scroll's own idle does not fire again.
     */
    private var shouldFix = false

    lateinit var layoutManager: CustomLayoutManager
    lateinit var adapter: ComicLotteryAdapter
    lateinit var noticeAdapter: LotteryNoticeAdapter

    /**
     * The displayed strip starts with one copy of copyList and grows by 16 items per successful
     * draw, so later draws can keep scrolling forward.
     */
    private var list: ArrayList<ComicLotteryBean> = arrayListOf()
    /**
     * Fixed 16-item template, filled once by getData.
     */
    private val copyList: ArrayList<ComicLotteryBean> = arrayListOf()
    private val viewModel: ComicLotteryViewModel = ComicLotteryViewModel(ComicLotteryRepository())
    /**
     * Shown and checked before the first info response arrives, then replaced by award_limit and
     * decremented locally per draw.
     */
    private var validLotteryCount = 4
    /**
     * Maps a result id to the index of its item inside one 16-item copy; for example, id 3 maps to
     * 8, the comic-share item.
     */
    private val locationMap: HashMap<Int, Int> = hashMapOf()
    /**
     * Latest result; the prize dialogs and getAward read it after the scroll ends.
     */
    private var lastAward = GoLotteryBean()

    /**
     * Count of successful draws so far, used as the copy offset of the next target index.
     */
    private var hasLotteryCount = 0
    private var resultId = 0

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_comic_lottery, null))
        val window = window
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            window.decorView.setPadding(0, 0, 0, 0)
            window.setBackgroundDrawableResource(R.color.colorTransparent)
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = layoutParams
        }
        initView()
        requestData()
        setCanceledOnTouchOutside(false)
    }

    private fun initView() {
        // Consumes every touch on the background so touches never reach the views behind it.
        view_bg.setOnTouchListener { _, _ ->
            true
        }

        iv_close.setOnClickListener {
            dismiss()
        }
        iv_get.setOnClickListener {
            if (validLotteryCount > 0) {
                // Stays disabled until the failure callback, a result with no known prize, or the
                // end of the result scroll, so draws cannot overlap.
                iv_get.isEnabled = false
                viewModel.goLottery({
                    validLotteryCount--
                    updateLotteryCount(validLotteryCount)
                    if (it != null && it.id > 0) {
                        lastAward = it
                        resultId = it.id
                        // A result id with no mapped index ends the draw without animation, though
                        // the count has already been decremented.
                        val integer = locationMap[it.id]
                        if (integer != null) {
                            // each draw appends another copy of the 16 items, so the target sits in the newest copy
                            getAnimation(integer + hasLotteryCount * 16)
                        } else {
                            iv_get.isEnabled = true
                        }

                        // The copy is appended after the animation starts but before its roughly
                        // 1200 ms finish, so the scroll sees the longer list. For example, the
                        // first draw of id 1 targets index 12 while the list grows from 16 to 32
                        // items.
                        list.addAll(copyList)
                        adapter.setList(list)
                        hasLotteryCount++

                    } else {
                        iv_get.isEnabled = true
                    }
                }, {
                    iv_get.isEnabled = true
                })
                UMengHelper.getInstance().onEventPopupClick(context, "抽奖游戏", "com.daltavex.allfree.view.dialog.ComicLotteryDialog", "免费抽取", "", "", "抽奖游戏")
            } else {
                toast(R.string.lottery_tip_no)
            }

        }
        adapter = ComicLotteryAdapter(recycler)
        layoutManager = CustomLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recycler.adapter = adapter
        recycler.layoutManager = layoutManager

        recycler.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // State 0 is RecyclerView.SCROLL_STATE_IDLE.
                if (newState == 0 && shouldFix) {
                    shouldFix = false
                    // Moves back 58dp over 300 ms, the reverse of the initial offset in
                    // requestData; the button and result dialog wait the same 300 ms.
                    recycler.smoothScrollBy(dp2px(context, -58), 0, LinearInterpolator(), 300)
                    recycler.postDelayed({
                        iv_get.isEnabled = true
                        showResultDialog(resultId)
                    }, 300)

                }
            }
        })

    }

    override fun show() {
        super.show()
        UMengHelper.getInstance().onPopupViewEvent(context, "com.daltavex.allfree.view.dialog.ComicLotteryDialog", "抽奖游戏", "抽奖游戏", "", "")
    }

    private fun requestData() {
        // Failures are ignored, leaving the default count of 4 and no notice adapter.
        viewModel.getLotteryInfo({
            if (it != null) {
                updateLotteryCount(it.award_limit)
                noticeAdapter = LotteryNoticeAdapter(context, it.award_list)
                ultra_viewpager.setScrollMode(UltraViewPager.ScrollMode.VERTICAL)
                ultra_viewpager.disableIndicator()
                ultra_viewpager.adapter = noticeAdapter
                // With one notice or none, the pager neither loops nor auto-scrolls; with more, it
                // loops and advances every 3000.
                if (it.award_list.size <= 1) {
                    ultra_viewpager.disableAutoScroll()
                    ultra_viewpager.setInfiniteLoop(false)
                } else {
                    ultra_viewpager.setInfiniteLoop(true)
                    ultra_viewpager.setAutoScroll(3000)
                }
            }
        }, {})

        // Runs as soon as the request is issued rather than on its response, so the strip appears
        // at once.
        getData()
        adapter.setList(list)
        recycler.postDelayed({
            // Offsets the strip by 58dp after a 10 ms delay, giving the RecyclerView a chance to
            // lay out first.
            recycler.scrollBy(dp2px(context, 58), 0)
        }, 10)

    }

    /**
     * Plays a 600 ms squash of the button anchored at its bottom edge, then a 600 ms wobble of
     * rl_content. Only after both finish does it set shouldFix and smooth-scroll the strip to
     * location.
     */
    private fun getAnimation(location: Int) {
        val animatorSet = AnimatorSet()

        iv_get.pivotY = iv_get.height.toFloat()


        val objectAnimator = ObjectAnimator.ofFloat(iv_get, "scaleY",
                1f, 0.7f, 1f, 0.9f, 1f)
        objectAnimator.duration = 600

        val animation = ObjectAnimator.ofFloat(rl_content, "rotation"
                , 0f, -5f, 5f, -3f, 3f, 0f)
        animation.duration = 600
        animatorSet.playSequentially(objectAnimator, animation)
        animatorSet.start()

        // Attached after start, which still delivers onAnimationEnd because the set runs for about
        // 1200 ms afterwards.
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                shouldFix = true
                recycler.smoothScrollToPosition(location)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })


    }

    private fun updateLotteryCount(count: Int) {
        // Negative counts are clamped, so a server count of -1 shows the zero-count text and
        // blocks further draws.
        validLotteryCount = max(count, 0)
        when (validLotteryCount) {
            0 -> tv_content_num.text = context.getString(R.string.lottery_count_score0)
            1 -> tv_content_num.text = context.getString(R.string.lottery_count_score1)
            else ->
                tv_content_num.text = context.getString(R.string.lottery_count_score, validLotteryCount)
        }
        tv_num.text = context.getString(R.string.lottery_num, validLotteryCount)
    }

    private fun showResultDialog(type: Int) {
        // type is the result id, and its cases match the locationMap keys 1 to 5; any other id
        // opens nothing.
        when (type) {
            1 -> {
                // A score prize needs no further claim step, so user data is refreshed right away.
                LotteryScoreDialog(context, lastAward).show()
                refreshUser.invoke()
            }
            2 -> {
                LotteryInviteDialog(context, lastAward).show()
            }
            3 -> {
                LotteryShareComicDialog(activity, lastAward) {
                    getAward()
                }.show()
            }
            4 -> {
                // The listener is set on the shared helper before the share dialog opens, and only
                // a completed share claims the prize.
                shareView?.setShareListener(object : ShareListener {
                    override fun onWeiXinLogin(code: String?) {}
                    override fun onNoInstall(shareType: Int, hint: String?) {
                        toast("请安装微信后分享")
                    }

                    override fun onComplete(shareType: Int, oauthInfo: OauthInfo?) {
                        getAward()
                    }

                    override fun onCancel() {
                        toast("取消分享")
                    }

                    override fun onError() {}

                })
                LotteryShareDialog(context, lastAward, shareView).show()

            }

            5 -> {
                LotteryVideoDialog(context, lastAward) {
                    // Requests a video ad and plays only an OpenAdvBean response; the prize is
                    // claimed when the video completes.
                    AdvUpHelper.getInstance().getSDKVideoAward(object : AdvUpHelper.AdvCallBack {
                        override fun onResponseAdvCallBack(response: Any?) {
                            if (response is OpenAdvBean) {
                                TTVideoAdvHelper.getInstance().setVideo(activity, response, "", object : TTVideoAdvHelper.OnTVAdvListener {
                                    override fun onVideoComplete() {
                                        getAward()
                                    }
                                }, 0, 54)

                            }
                        }
                    })
                }.show()
            }
        }

    }

    private fun getAward() {
        // Claims lastAward by its transaction id. On success it shows the awarded points and
        // refreshes user data; on failure it shows a toast.
        viewModel.getShareAward(lastAward.transaction_id, {
            LotteryAwardDialog(context, lastAward.point).show()
            refreshUser()
        }, {
            toast("领取失败")
        })

    }

    private fun getData() {
        // Indices point at matching items in copyList: 12 is bean13 (score), 10 is bean11
        // (invite), 8 is bean9 (comic share), 11 is bean12 (group share) and 13 is bean14 (video).
        locationMap[1] = 12
        locationMap[2] = 10
        locationMap[3] = 8
        locationMap[4] = 11
        locationMap[5] = 13

        val bean = ComicLotteryBean("分享漫画领积分", R.mipmap.icon_gift_yuedu)
        val bean2 = ComicLotteryBean("提现额度", R.mipmap.icon_gift_edu)
        val bean3 = ComicLotteryBean("邀请好友领现金", R.mipmap.icon_gift_haoyou)
        val bean4 = ComicLotteryBean("分享群聊领积分", R.mipmap.icon_40_social_weixin)
        val bean5 = ComicLotteryBean("888积分", R.mipmap.icon_qmmh_hb32)
        val bean6 = ComicLotteryBean("看视频领积分", R.mipmap.icon_gift_shipin)
        val bean7 = ComicLotteryBean("提现额度", R.mipmap.icon_gift_edu)
        val bean8 = ComicLotteryBean("888积分", R.mipmap.icon_qmmh_hb32)
        val bean9 = ComicLotteryBean("分享漫画领积分", R.mipmap.icon_gift_yuedu)
        val bean10 = ComicLotteryBean("空空如也", R.mipmap.icon_gift_kong)
        val bean11 = ComicLotteryBean("邀请好友领现金", R.mipmap.icon_gift_haoyou)
        val bean12 = ComicLotteryBean("分享群聊领积分", R.mipmap.icon_40_social_weixin)
        val bean13 = ComicLotteryBean("888积分", R.mipmap.icon_qmmh_hb32)
        val bean14 = ComicLotteryBean("看视频领积分", R.mipmap.icon_gift_shipin)
        val bean15 = ComicLotteryBean("提现额度", R.mipmap.icon_gift_edu)
        val bean16 = ComicLotteryBean("888积分", R.mipmap.icon_qmmh_hb32)
        copyList.add(bean)
        copyList.add(bean2)
        copyList.add(bean3)
        copyList.add(bean4)
        copyList.add(bean5)
        copyList.add(bean6)
        copyList.add(bean7)
        copyList.add(bean8)
        copyList.add(bean9)
        copyList.add(bean10)
        copyList.add(bean11)
        copyList.add(bean12)
        copyList.add(bean13)
        copyList.add(bean14)
        copyList.add(bean15)
        copyList.add(bean16)
        // Only the first copy goes into list; each later copy is appended per draw in the click
        // handler.
        list.addAll(copyList)

    }
}
