/*
 * Runs the main comic reader screen: a swipeable pager over an endlessly wrapping list of
 * recommended comic ids that the view model loads in batches. On start it fires the config,
 * read-time, recommendation, gift, follow and history requests. Observers on the view model's live
 * data then fill the pager, set the reading countdown and show reward dialogs. Page changes update
 * the neighbouring fragments, the allowed swipe direction and the read tracking, and fetch more
 * ids near the end of the list. The offset and first_index fields shift how pager positions map
 * onto ids when setNextCurrent runs.
 */
package com.daltavex.allfree.ui.reader

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.daltavex.JNISecurity
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.sharedpreferences.getSpValue
import com.daltavex.allfree.ext.sharedpreferences.putSpValue
import com.daltavex.allfree.model.NewGiftInfoBean
import com.daltavex.allfree.model.OpenAdvBean
import com.daltavex.allfree.model.ReadTimeBean
import com.daltavex.allfree.ui.reader.viewmodel.ReadTimeHelper
import com.daltavex.allfree.utils.AdvUpHelper
import com.daltavex.allfree.utils.PreferenceUtil
import com.daltavex.allfree.utils.PushUtil
import com.daltavex.allfree.utils.UncheckedUtil
import com.daltavex.allfree.utils.UpdateVersionManager
import com.daltavex.allfree.view.dialog.AdvSelfDefDialog
import com.daltavex.allfree.view.dialog.AdvSelfDialog
import com.daltavex.allfree.view.dialog.ComicRedBagDialog
import com.daltavex.allfree.view.dialog.LotteryAwardDialog
import com.daltavex.allfree.view.dialog.NoticeDialog
import com.daltavex.allfree.view.other.CustomViewPager
import com.daltavex.allfree.view.other.SwipeDirection
import com.daltavex.allfree.model.NoticeBean
import com.socks.library.KLog

/**
 * 功能：阅读详情
 */
class ReaderActivity : BaseReaderActivity() {
    /** 是否右滑返回*/
    private var oneTouch: Boolean = false
    //上次按返回键的时间
    private var backTime: Long = 0

    /**
     * Looked up on each access rather than cached, so every use calls findViewById again.
     */
    private val view_pager: CustomViewPager
        get() = findViewById(R.id.view_pager)

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // Any Exception from these two calls is swallowed so that the rest of the screen setup
        // still runs.
        try {
            //初始化加固壳
            JNISecurity.initInApplication(App.INSTANCE)
            JNISecurity.jVerify()
        } catch (e: Exception) {
        }
        //检测版本更新
        UpdateVersionManager.getInstance().getVersionInfo(this)

        viewModel.getConfig()
        viewModel.loadReadTime()

        App.INSTANCE.getUserInfo()?.run {
            PushUtil.setAlias(uid)
        }

        viewModel.getComicRecommend()
        viewModel.queryNewUserGift()
        focusViewModel.getApiData()
        historyViewModel.getApiData()

        // Counts down 86,400,000 ms (24 hours) in 1000 ms ticks; it is only started once the first
        // recommendation list arrives.
        timer = BaseReaderActivity.TimeCount(24 * 60 * 60 * 1000L, 1000L, this)

        //获取阅读时长
        viewModel.readTime.observe(this, object : Observer<ReadTimeBean> {
            override fun onChanged(bean: ReadTimeBean) {
                bean.run {
                    // A negative today value falls back to the countdown stored under "TimeCount".
                    // If nothing is stored, the default -1 is replaced by TIME, and a stored value
                    // of 0 marks the time as used up.
                    if (bean.today < 0) {
                        var count = getSpValue("TimeCount", -1L)
                        if (count < 0) count = TIME
                        if (count > 0) {
                            ReadTimeHelper.INSTANCE.countDownTime = count
                        } else {
                            isOverTime = true
                        }
                    } else if (bean.today < TIME) {
                        // Remaining time is TIME minus today, persisted so the negative-today path
                        // can reuse it; e.g. if TIME were 1800 and today 600, 1200 is stored and
                        // counted down.
                        val cut = TIME - bean.today
                        putSpValue("TimeCount", cut)
                        ReadTimeHelper.INSTANCE.countDownTime = cut
                    } else {
                        isOverTime = true
                    }
                    if (bean.total > 0) {
                        readTimeHelper.setSystemTime(bean.total)
                    }
                }
            }
        })

        //获取推荐漫画列表
        viewModel.recommendList.observe(this, object : Observer<Any> {
            override fun onChanged(data: Any?) {
                // Each batch is appended, so ids accumulate across loads until resetData clears
                // them.
                val list = data as List<String>?
                if (list != null) {
                    recommendComicIds.addAll(list)
                    // The pager is wired up only for the first non-null batch; resetData is what
                    // sets isFrist back to true.
                    if (isFrist) {
                        view_pager.offscreenPageLimit = 1
                        view_pager.adapter = adapter
                        view_pager.allowedSwipeDirection = SwipeDirection.right
                        view_pager.currentItem = FIRST_INDEX
                        timer?.startTimer()
                    }
                    isFrist = false
                }
            }
        })

        //获取新手礼包
        viewModel.newUserGiftInfo.observe(this, object : Observer<NewGiftInfoBean?> {
            override fun onChanged(bean: NewGiftInfoBean?) {
                if (bean != null) {
                    // The red bag dialog appears only while is_got is 0; a null bean shows
                    // nothing.
                    if (bean.is_got == 0) {
                        ComicRedBagDialog(context, bean, 1, {}).show()
                    }
                }
            }
        })

        //获取视频奖励阅币
        viewModel.mSeeVideoScore.observe(this, object : Observer<Int?> {
            override fun onChanged(integer: Int?) {
                // A null score counts as 0, so only positive rewards open the award dialog.
                if ((integer?:0) > 0) {
                    LotteryAwardDialog(context, integer?:0).show()
                }
            }
        })

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                currentIndex = position

                val fragment = adapter.getItem(currentIndex) as ReaderPagerFragment?
                fragment?.notifyAdapter()

                // Passes a null read bean when the adapter has no fragment at this position.
                readTimeHelper.changeTabPostRead(fragment?.getCurrentReadBean())
                if (fragment != null) {
                    if (fragment.isReading) {
                        showPig()
                    } else {
                        hidePig()
                    }
                }

                // Backward swipes are allowed only past first_index, so the user cannot swipe left
                // of the starting page. onRefreshLimit applies the same rule.
                if (currentIndex > first_index) {
                    view_pager.allowedSwipeDirection = SwipeDirection.all
                } else {
                    view_pager.allowedSwipeDirection = SwipeDirection.right
                }

                // Prefetches when within two ids of the end; e.g. with 10 ids, realIndex 8 exceeds
                // 7 and triggers a load.
                if (realIndex > recommendComicIds.size - 3) {
                    viewModel.getComicRecommend()
                }
                // Neighbours on both sides are refreshed too, since the pager keeps one page on
                // each side alive.
                var fragment2 = adapter.getItem(currentIndex - 1) as ReaderPagerFragment?
                fragment2?.notifyAdapter()
                fragment2 = adapter.getItem(currentIndex + 1) as ReaderPagerFragment?
                fragment2?.notifyAdapter()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        AdvUpHelper.getInstance().getHomeBigDefScreenAdvBeans(object : AdvUpHelper.AdvCallBack {
            override fun onResponseAdvCallBack(`object`: Any?) {
                if (`object` is HashMap<*, *>) {
                    // Each of the keys "big" and "def" opens its own dialog, so both can appear at
                    // once.
                    val map = UncheckedUtil.cast<HashMap<*, OpenAdvBean>>(`object`)
                    if (map != null) {
                        if (map!!.containsKey("big")) {
                            val advBean = map!!.get("big")
                            AdvSelfDialog(context, advBean!!).showManager()
                        }
                        if (map!!.containsKey("def")) {
                            val advBean = map!!.get("def")
                            AdvSelfDefDialog(context, advBean!!).showManager()
                        }
                    }
                }
            }
        })

        showNotice()
    }

    override fun onRefreshLimit() {
        if (currentIndex > first_index) {
            view_pager.allowedSwipeDirection = SwipeDirection.all
        } else {
            view_pager.allowedSwipeDirection = SwipeDirection.right
        }
    }
    /**重置数据*/
    fun resetData() {
        // Clearing the ids and setting isFrist lets the next recommendation batch set up the pager
        // again.
        recommendComicIds.clear()
        isFrist = true
        viewModel.getComicRecommend()
        viewModel.queryNewUserGift()
        focusViewModel.getApiData()
        historyViewModel.getApiData()
    }

    /***
     * 获取当前的漫画id
     */
    override fun getCurrentComicId(position: Int): String {
        try {
            // Adding size*10000 keeps the dividend non-negative for positions below FIRST_INDEX,
            // so the index wraps instead of going negative. E.g. with 5 ids, offset 0 and position
            // FIRST_INDEX+7, the result is (7+50000)%5 = 2. An empty list divides by zero, which
            // is caught and gives "".
            val currentIndex = (position - FIRST_INDEX + offset + recommendComicIds.size * 10000) % recommendComicIds.size
            return recommendComicIds.get(currentIndex)
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * 获取下一个漫画id
     */
    override fun getNextComicId(): String {
        var comicId = ""
        try {
            // Wraps past the last id; e.g. with 5 ids and realIndex 4, (5+50000)%5 = 0 picks the
            // first id. An empty list leaves comicId as "".
            comicId = recommendComicIds.get((realIndex + 1 + recommendComicIds.size * 10000) % recommendComicIds.size)
        } catch (e: Exception) {
        }
        KLog.e("android:" + comicId + "      getRealIndex():" + realIndex)
        return comicId
    }

    /**
     * 设置下一个漫画
     */
    override fun setNextCurrent() {
        // Refreshes the fragments at these relative positions before the mapping shifts.
        refreshFragment(-2)
        refreshFragment(-1)
        refreshFragment(0)
        refreshFragment(2)
        refreshFragment(3)
        refreshFragment(4)
        // After the increment, getCurrentComicId(p) returns the id that p+1 returned before.
        // first_index drops by one to match, so the swipe limit follows the shifted start.
        offset++
        first_index--
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // While finishing, keys go straight to the default handling.
        if (context.isFinishing) {
            return super.onKeyDown(keyCode, event)
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 1000 ms sends the user to the home screen instead of
            // closing this activity. If that launch throws, default back handling is used.
            if (System.currentTimeMillis() - backTime < 1000) {
                try {
                    val intentt = Intent(Intent.ACTION_MAIN)
                    intentt.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intentt.addCategory(Intent.CATEGORY_HOME)
                    startActivity(intentt)
                } catch (t: Throwable) {
                    t.printStackTrace()
                    return super.onKeyDown(keyCode, event)
                }
                return true
            } else {
                // The first press only shows a hint and starts the 1000 ms window.
                toast(R.string.hint_back)
                backTime = System.currentTimeMillis()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getComicShowSource(): String {
        return "recommend"
    }

    override fun isReadDialogActivity(): Boolean {
        return false
    }

    override fun isSwipeBack(): Boolean {
        // Backed by oneTouch, which is set only through setSwipeBack.
        return oneTouch
    }

    override fun setSwipeBack(swipeBack: Boolean) {
        oneTouch = swipeBack
    }

    fun setBackTime(backTime: Long) {
        this.backTime = backTime
    }

    fun getBackTime(): Long {
        return this.backTime
    }

    override fun isThemeMain(): Boolean {
        return true
    }

    override fun isWhiteStatusBar(): Boolean {
        return true
    }
    private fun showNotice() {
        AdvUpHelper.getInstance().getNoticeAdv(object : AdvUpHelper.AdvCallBack {
            override fun onResponseAdvCallBack(advs: Any?) {
                // Only the first notice is considered, and only when its remark is non-empty and
                // the "notice"+ad_id preference has not been set.
                if (context != null && !context.isFinishing && advs != null) {
                    val list = UncheckedUtil.cast<List<NoticeBean>>(advs)
                    if (list != null && list!!.size > 0) {
                        val bean = list!!.get(0)
                        if (bean!!.remark != null && !bean!!.remark!!.isEmpty()) {
                            if (PreferenceUtil.getBoolean("notice" + bean!!.ad_id, false, context)) {
                                return
                            }
                            // The activity can close during the 500 ms delay, so finishing is
                            // checked again before the dialog is shown.
                            view_pager.postDelayed(object : Runnable {
                                override fun run() {
                                    if (context != null && !context.isFinishing) {
                                        val dialog = NoticeDialog(context, bean)
                                        dialog.showManager()
                                    }
                                }
                            }, 500)
                        }
                    }
                }
            }
        })
    }
}
