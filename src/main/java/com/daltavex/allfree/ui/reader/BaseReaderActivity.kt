/*
 * Hosts the comic reader: a pager whose pages map onto a circular list of recommended comic ids,
 * plus bottom snack-bar prompts, a day/night mask and a binding to DownLoadService. Page positions
 * start near FIRST_INDEX and are turned into list indices through currentIndex, offset and a size
 * * 10000 bias taken modulo the list size. A TimeCount timer, started in onResume and cancelled in
 * onPause, drives reading time. Each tick goes through addReadTime and then addPigProgress or
 * addReadProgress, all updating the shared ReadTimeHelper.INSTANCE. addReadTime in turn decides
 * when the follow and welfare snack bars appear.
 */
package com.daltavex.allfree.ui.reader

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.IBinder
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.adsdk.toutiao.TTVideoAdvHelper
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.ext.sharedpreferences.putSpValue
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.OpenAdvBean
import com.daltavex.allfree.service.DownLoadService
import com.daltavex.allfree.ui.adapter.ReaderPagerAdapter
import com.daltavex.allfree.ui.mine.FocusHelper
import com.daltavex.allfree.ui.mine.bind.focusActModule
import com.daltavex.allfree.ui.mine.bind.historyActKodeinModule
import com.daltavex.allfree.ui.mine.viewmodel.FocusViewModel
import com.daltavex.allfree.ui.mine.viewmodel.HistoryActViewModel
import com.daltavex.allfree.ui.reader.bind.readerActModel
import com.daltavex.allfree.ui.reader.viewmodel.ReadTimeHelper
import com.daltavex.allfree.ui.reader.viewmodel.ReaderActViewModel
import com.daltavex.allfree.utils.AdvUpHelper
import com.daltavex.allfree.utils.DateHelper
import com.daltavex.allfree.utils.PreferenceUtil
import com.daltavex.allfree.utils.UMengHelper
import com.daltavex.allfree.view.control.MainCustomSnackBar

import kotlinx.android.synthetic.main.activity_reader.*

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

open class BaseReaderActivity : SwipeBackActivity() {

    override val layoutId: Int = R.layout.activity_reader
    /**
     * Kodein.lazy defers building the container until an injected property is first read, so
     * viewModel, focusViewModel and historyViewModel resolve from parentKodein plus the three
     * imported modules.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(readerActModel)
        import(focusActModule)
        import(historyActKodeinModule)
    }

    val viewModel: ReaderActViewModel by instance()
    val focusViewModel: FocusViewModel by instance()
    val historyViewModel: HistoryActViewModel by instance()

    lateinit var adapter: ReaderPagerAdapter
    val focusHelper = FocusHelper()

    /**
     * This is the ViewPager page position, not an index into recommendComicIds; getRealIndex and
     * getCurrentComicId derive the list index from it.
     */
    var currentIndex = 0
    /**
     * Only TimeCount sets this to true, when the countdown reaches zero; afterwards ticks go to
     * addReadProgress instead of the pig, and showPig keeps the pig hidden.
     */
    var isOverTime = false //阅读是否到期

    // 2个小时 7200000毫秒
    val TIME: Long = 7200000

    //推荐漫画的id集合
    val recommendComicIds: MutableList<String> = ArrayList()

    /**
     * 0 means no idle period has started; otherwise it holds the wall-clock millis when the reader
     * stopped scrolling, which TimeCount uses for a 5000 ms grace window.
     */
    var idle_time = 0L

    var mAnimDay2Night: Animation? = null
    var mAnimNight2Day: Animation? = null

    private var isSwipeBack = false

    val readTimeHelper = ReadTimeHelper.INSTANCE

    var isFrist = true

    open fun isReadDialogActivity() = false


    open fun onRefreshLimit() {
        //子类重写
    }


    /**
     * 滑动返回是否生效
     */
    override fun isSwipeBack(): Boolean {
        return isSwipeBack
    }

    override fun setSwipeBack(isSwipeBack: Boolean) {
        this.isSwipeBack = isSwipeBack
    }

    open fun isMoreFragment(): Boolean {
        // With exactly one id, every position taken modulo 1 maps to index 0, so every page would
        // show the same comic.
        return recommendComicIds.size > 1
    }


    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        adapter = ReaderPagerAdapter(supportFragmentManager, this)

        mAnimDay2Night = AnimationUtils.loadAnimation(getContext(), R.anim.anima_alpha_day_to_night_in)
        mAnimNight2Day = AnimationUtils.loadAnimation(getContext(), R.anim.anima_alpha_night_to_day)

        // The ServiceConnection below stores the bound DownLoadService in service; onDestroy
        // unbinds it and stops it.
        bindService(Intent(this, DownLoadService::class.java), connection, Context.BIND_AUTO_CREATE)

        pig_view.visibility = View.GONE

        switchDayNightMode()

        // Calling equals on a nullable action makes a null intent match neither branch. A follow
        // is only reflected when comic_id is non-empty and act is exactly "add".
        App.INSTANCE.dataIntent.observe(this, Observer<Intent> {
            if (it?.action.equals("ACTION_UPDATE_FOCUS")) {
                try {
                    if (it.hasExtra("comic_id") && !TextUtils.isEmpty(it.getStringExtra("comic_id"))) {
                        if (it.hasExtra("act")) {
                            if ("add" == it.getStringExtra("act")) {
                                snack_action.setFollowed()
                                checkNotificationsEnabled()
                            }
                        }
                    }
                } catch (e: Throwable) {
                }
            } else if (it?.action.equals("ACTION_SWITCH_DAY_NIGHT_MODE")) {
                switchDayNightMode()
            }
        })


        //底部自定义SnackBar
        snack_action.setOnSnackListener(object : MainCustomSnackBar.OnSnackListener {
            override fun onClickBtn(v: View, type: MainCustomSnackBar.Type) {
                when (type) {
                    MainCustomSnackBar.Type.FOLLOW -> {
                        //追更
                        try {

                            // A page that is not a ReaderPagerFragment throws ClassCastException
                            // here, which the catch below swallows after printing it.
                            val fragment = adapter.getItem(currentIndex) as ReaderPagerFragment
                            if (fragment.currentReadBean?.comicBean != null && !fragment.isFocus) {
                                UMengHelper.getInstance().onComicCollectionEvent(getContext(), getComicShowSource(), fragment.currentReadBean!!.comicId)

                                showProgressDialog()
                                // Both the success and failure callbacks close the progress
                                // dialog; only success marks the snack bar as followed.
                                focusHelper.addFocus(fragment.currentReadBean!!.comicBean!!, {
                                    cancelProgressDialog()
                                    snack_action.setFollowed()
                                }, {
                                    cancelProgressDialog()
                                })
                            }

                            // This is logged on every FOLLOW click, even when the comic was
                            // already followed and no request was made.
                            UMengHelper.getInstance().onEventSnackbarClick(getContext(), v, fragment.currentReadBean?.comicBean?.comic_id, fragment.currentReadBean?.comicBean?.comic_name, 1.toString(),"追更")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                    MainCustomSnackBar.Type.PUSH -> {
                        //去打开通知权限
                        val localIntent = Intent()
                        try {
                            // From Android O the app's notification settings screen is opened;
                            // older versions get the application details screen instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                localIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                localIntent.putExtra("android.provider.extra.APP_PACKAGE", getContext().application.packageName)
                                localIntent.putExtra("android.provider.extra.CHANNEL_ID", getContext().application.applicationInfo.uid)
                            } else {
                                localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                                localIntent.data = Uri.fromParts("package", getContext().application.packageName, null)
                            }
                            startActivity(localIntent)
                        } catch (e: Exception) {
                            // If starting the settings screen throws, this falls back to the
                            // application details screen; a failure on this second start is not
                            // caught.
                            localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                            localIntent.data = Uri.fromParts("package", getContext().application.packageName, null)
                            startActivity(localIntent)
                        }
                        try {
                            val fragment = adapter.getItem(currentIndex) as ReaderPagerFragment
                            UMengHelper.getInstance().onEventSnackbarClick(getContext(), v, fragment.currentReadBean?.comicBean?.comic_id, fragment.currentReadBean?.comicBean?.comic_name, 2.toString(), "去打开")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }


                    }
                    MainCustomSnackBar.Type.WELFARE -> {
                        //领积分的点击处理
                        onClickWelfare(v)
                    }
                    else->{

                    }
                }

            }

        })

    }

    open fun getRealIndex(): Int {
        // For example, with currentIndex 10001 and offset 2, the result is 10001 + 2 - 9999 = 4;
        // the value may be negative before getCurrentComicId or refreshFragment wraps it.
        return currentIndex + offset - FIRST_INDEX
    }
    /**
     * The JvmName avoids a JVM signature clash between this property's getter and the
     * getRealIndex() function.
     */
    val realIndex: Int @JvmName("realIndexValue") get() = getRealIndex()

    open fun getCurrentComicId(position: Int): String {
        // Example with 3 ids and offset 0: position 9998 gives 9998 - 9999 + 30000 = 29999, and
        // 29999 rem 3 = 2, so it wraps to the last id. An empty list makes rem divide by zero and
        // throw ArithmeticException.
        val index = (position + offset - FIRST_INDEX + recommendComicIds.size * 10000)
                .rem(recommendComicIds.size)
        return recommendComicIds[index]
    }

    /**
     * The same size * 10000 bias as getCurrentComicId keeps the dividend non-negative.
     */
    open fun getNextComicId():String{
        // This is the id one step past the current real index. With 3 ids and a real index of 2,
        // (3 + 30000) rem 3 = 0 wraps to the first id.
        val index = (getRealIndex()+1 + recommendComicIds.size * 10000).rem(recommendComicIds.size)
        return recommendComicIds[index]
    }

    var offset = 0
    //偏移量，往下滑时offset+=1, first_index-=1

    val FIRST_INDEX = 9999

    /**
     * Pages currentIndex-3 through currentIndex+3 are refreshed, except index 1, which is the
     * current page itself. They are loaded with the ids they will map to once offset is
     * incremented below, so this must run before offset++.
     */
    open fun setNextCurrent() {

        refreshFragment(-2)
        refreshFragment(-1)
        refreshFragment(0)
        refreshFragment(2)
        refreshFragment(3)
        refreshFragment(4)

        offset++
        first_index--

    }

    /**
     * Pages the adapter has not created yet have no fragment under their tag and are left alone.
     * The index adds the same size * 10000 bias as getCurrentComicId before rem.
     */
    fun refreshFragment(index: Int) {
        // Page currentIndex - 1 + index receives the id at getRealIndex() + index. That is one
        // step ahead of its current mapping, matching the offset increment in setNextCurrent.
        val fragment = supportFragmentManager.findFragmentByTag(makeFragmentName(currentIndex - 1 + index))
        if (fragment != null && fragment is ReaderPagerFragment) {
            fragment.refreshComicData(recommendComicIds[(getRealIndex() + index + recommendComicIds.size * 10000).rem(recommendComicIds.size)])
        }
    }

    /**
     * 根据Position获取Fragment的tag
     *
     * @param position
     * @return
     */
    open fun makeFragmentName(position: Int): String {
        // This builds the same "android:switcher:" tag that FragmentPagerAdapter gives its
        // fragments, so it only finds pages that adapter has already added.
        return "android:switcher:" + view_pager.id + ":" + adapter.getItemId(position)
    }

    var first_index = FIRST_INDEX

    open fun showPigAnime(points: Int) {
        pig_view.showAnime(points)
    }

    open fun hidePig() {
        pig_view.visibility = View.GONE

    }

    open fun showPig() {
        // After the countdown has expired, the pig stays hidden even when a subclass asks to show
        // it.
        if (isOverTime) {
            pig_view.visibility = View.GONE
        } else {
            pig_view.visibility = View.VISIBLE
        }
    }

    /**
     * This runs on every reading tick, whether the reader is scrolling or idle. It counts session
     * time and decides which snack bars to show.
     */
    fun addReadTime() {
        //1. 先计算阅读时长
        readTimeHelper.addReadTime()

        //满15分钟弹出广告
        if (readTimeHelper.allRealTime >= 15 * 60 && readTimeHelper.allRealTime % (15 * 60) ==0) {
            // Because the test is an exact modulo, the ad check runs only on ticks where
            // allRealTime lands on 900, 1800 and so on, and the welfare bar appears only if the
            // response is non-null.
            AdvUpHelper.getInstance().getSDKVideoSnackBar { response ->
                if(response != null){
                    snackShowWelfare()
                }
            }
        }

        //2. 根据单个漫画的阅读时长,判断是否去弹底部追更
        val fragment = adapter.getItem(currentIndex) as ReaderPagerFragment

        val comicTime = readTimeHelper.getComicReadTime(fragment.comic_id)

        // The equality fires on the single tick where this comic's time is exactly 180. The follow
        // prompt therefore appears at most once per comic as the time passes that value.
        if (comicTime == 180) {
            //阅读时间达到3分钟&没有追更
            if (!fragment.isFocus) {
                snack_action.show(MainCustomSnackBar.Type.FOLLOW)
                onEventSnackbarView(1.toString())
            }
        }
    }


    /**
     * The shown count is kept per uid as "timestamp&count" and capped at 3 per calendar day. An
     * empty uid shows nothing, and a non-numeric part throws NumberFormatException, which is
     * caught so nothing is shown.
     */
    private fun snackShowWelfare() {
        try {

            val uid = App.INSTANCE.userInfo?.uid
            if (TextUtils.isEmpty(uid)) {
                return
            }
            val key = "SAVE_MAIN_SNACK_WELFARE_DAY_COUNT" + uid
            val sp: String = PreferenceUtil.getString(key, "", App.INSTANCE)
            val currentMill = System.currentTimeMillis()
            if (TextUtils.isEmpty(sp)) {
                showWelfare(key, currentMill, 1)
            } else {
                // For example, a stored "t&2" from today shows the bar and writes count 3, and a
                // later same-day call shows nothing. A value that is not two parts, or a different
                // day, restarts at 1.
                val values = sp.split("&")
                if(values.size == 2){
                    val timestamp = values[0].toLong()
                    val count = values[1].toLong()

                    if (DateHelper.getInstance().isSameDay(timestamp, currentMill)) {
                        //同一天最多出现3次
                        if (count < 3) {
                            showWelfare(key, currentMill, count + 1)
                        }
                    } else {
                        //新的一天重新计数
                        showWelfare(key, currentMill, 1)

                    }

                }else{
                    showWelfare(key, currentMill, 1)
                }


            }
        } catch (e: Exception) {
            e.printStackTrace()

        }


    }

    /**
     * This always overwrites the stored pair with the current time, so the same-day check compares
     * against the last time the bar was shown.
     */
    private fun showWelfare(constantsKey:String,currentMill:Long,count:Long) {

        snack_action.show(MainCustomSnackBar.Type.WELFARE)
        onEventSnackbarView(3.toString())
        val value = "$currentMill&$count"
        PreferenceUtil.putString(constantsKey, value, App.INSTANCE)
    }

    private fun onEventSnackbarView(type:String){
        try {
            val fragment = adapter.getItem(currentIndex) as ReaderPagerFragment
            UMengHelper.getInstance().onEventSnackbarView(getContext(), fragment.currentReadBean?.comicBean?.comic_id, fragment.currentReadBean?.comicBean?.comic_name,type)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun addPigProgress() {
        //计算猪饲料进度
        val fragment = adapter.getItem(currentIndex) as ReaderPagerFragment
        // Once the accumulated total reaches 29, a random bonus from Utils.randomWithRange(1, 30)
        // is added and animated. The total is then reset after the bar is drawn, so the pig shows
        // the full value before restarting.
        if (readTimeHelper.totalRealTime >= 29) {
            //直接掉
            val progress = Utils.randomWithRange(1, 30)
            readTimeHelper.addRealTime(progress)
            readTimeHelper.addComicReadTime(fragment.comic_id)
            pig_view.setProgress(readTimeHelper.totalRealTime.toFloat())
            showPigAnime(progress)
            readTimeHelper.resetTotalRealTime()
        } else {
            readTimeHelper.addRealTime()
            readTimeHelper.addComicReadTime(fragment.comic_id)
            pig_view.setProgress(readTimeHelper.totalRealTime.toFloat())
        }

    }

    /**
     * This is used after the countdown expires: time is still credited to the comic, but the pig
     * bar is no longer updated.
     */
    fun addReadProgress() {
        //计算阅读进度
        val fragment = adapter.getItem(currentIndex) as ReaderPagerFragment
        readTimeHelper.addRealTime()
        readTimeHelper.addComicReadTime(fragment.comic_id)
    }

    open fun setIdleTime(time: Long) {
        this.idle_time = time
    }

    fun getIdleTime(): Long {
        return idle_time
    }

    override fun isThemeMain() = true

    override fun isWhiteStatusBar() = true

    override fun onPause() {
        super.onPause()

        ReadTimeHelper.INSTANCE.postReadByPause()
        // The safe call does nothing until timer is assigned; TimeCount's own flags keep repeated
        // pause and resume from cancelling or starting it twice.
        timer?.cancelTimer()
    }


    override fun onResume() {
        super.onResume()

        timer?.startTimer()
    }

    open fun isActFinishing(): Boolean {
        return isFinishing
    }

    open fun getReaderActViewModel(): ReaderActViewModel {
        return viewModel
    }

    var timer: TimeCount? = null

    /**
     * A countdown whose ticks credit reading time only while the current fragment reports
     * isReading. Progress counts while the list is scrolling, or for up to 5000 ms after scrolling
     * stops.
     */
    class TimeCount(millisInFuture: Long, countDownInterval: Long, val activity: BaseReaderActivity) : CountDownTimer(millisInFuture, countDownInterval) {

        var isRunning = false
        var isFinish = false

        /**
         * 定时过程回调函数
         * @param millisUntilFinished 距倒计结束还有多少毫秒，设置后每隔countDownInterval回调一次
         */
        override fun onTick(millisUntilFinished: Long) {
            //计算阅读时长和快乐猪进度
            val fragment = activity.adapter.getItem(activity.currentIndex) as ReaderPagerFragment?

            if (fragment != null && fragment.isReading) {

                // This comes before the scroll check, so session time keeps growing through long
                // idle periods even though pig and comic progress stop.
                activity.addReadTime()

                // A countDownTime of -1 disables the countdown mode. Otherwise each active tick
                // takes 1000 off it and persists it under "TimeCount", and reaching zero switches
                // the reader into the over-time state.
                if(fragment.getRecyclerView().scrollState != RecyclerView.SCROLL_STATE_IDLE){
                    //说明不是闲置状态
                    if (ReadTimeHelper.INSTANCE.countDownTime != -1L) {
                        //说明是倒计时模式
                        if (ReadTimeHelper.INSTANCE.countDownTime > 0) {
                            ReadTimeHelper.INSTANCE.countDownTime = ReadTimeHelper.INSTANCE.countDownTime - 1000
                            activity.putSpValue("TimeCount",ReadTimeHelper.INSTANCE.countDownTime)
                        } else {
                            //时间已经到
                            activity.isOverTime = true
                            activity.hidePig()
                        }
                    }


                    // Scrolling clears the idle start, so the next idle stretch gets a fresh 5000
                    // ms window.
                    activity.setIdleTime(0)
                    if(activity.isOverTime){
                        activity.addReadProgress()
                    }else{
                        activity.addPigProgress()
                    }

                }else{
                    // The first idle tick only records the start time and credits nothing. Later
                    // ticks credit progress while within 5000 ms of that start; after that, ticks
                    // do nothing until scrolling resumes.
                    if (activity.getIdleTime() == 0L) {
                        activity.setIdleTime(System.currentTimeMillis())
                    } else if (System.currentTimeMillis() - activity.getIdleTime() <= 5000) {
                        if (ReadTimeHelper.INSTANCE.countDownTime != -1L) {
                            //说明是倒计时模式
                            if (ReadTimeHelper.INSTANCE.countDownTime > 0) {
                                ReadTimeHelper.INSTANCE.countDownTime = ReadTimeHelper.INSTANCE.countDownTime - 1000
                                activity.putSpValue("TimeCount",ReadTimeHelper.INSTANCE.countDownTime)
                            } else {
                                //时间已经到
                                activity.isOverTime = true
                                activity.hidePig()
                            }
                        }

                        if(activity.isOverTime){
                            activity.addReadProgress()
                        }else{
                            activity.addPigProgress()
                        }
                    }
                }

            }

        }

        /**
         * Once finished, the timer cannot be restarted through startTimer, and cancelTimer becomes
         * a no-op.
         */
        override fun onFinish() {

            isFinish = true
        }

        fun startTimer() {
            // The isRunning flag keeps repeated onResume calls from restarting a countdown that is
            // already running.
            if (!isRunning && !isFinish) {
                isRunning = true
                start()
            }
        }

        fun cancelTimer() {
            if (isRunning && !isFinish) {
                isRunning = false
                cancel()
            }
        }
    }

    fun onClickWelfare(v: View) {
        try {

            val fragment = adapter.getItem(currentIndex) as ReaderPagerFragment
            val readBean = fragment.currentReadBean
            // Timing starts before the ad is requested, so the reported duration includes load
            // time. For example, 31500 ms elapsed is sent as "31", because the division is integer
            // division.
            var startTime = System.currentTimeMillis()
            AdvUpHelper.getInstance().getSDKVideoSnackBar { response ->
                if (response is OpenAdvBean) {
                    TTVideoAdvHelper.getInstance().setVideo(this, response, readBean?.comicId, object : TTVideoAdvHelper.OnTVAdvListener {
                        override fun onVideoComplete() {
                            var endTime = System.currentTimeMillis()
                            viewModel.postAddScore(response.advID, response.position.toString(), ((endTime - startTime) / 1000).toString())
                        }
                    }, 0, 54)
                }
            }
            // The click is logged right away, whether or not an ad is returned or completed.
            UMengHelper.getInstance().onEventSnackbarClick(getContext(), v, readBean?.comicBean?.comic_id, readBean?.comicBean?.comic_name, 3.toString(),"领积分")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun checkNotificationsEnabled() {
        // This checks the app-wide notification switch, and the push prompt is shown only when it
        // is off.
        val isOpened = NotificationManagerCompat.from(this).areNotificationsEnabled()
        if (!isOpened) {
            snack_action.show(MainCustomSnackBar.Type.PUSH)
            onEventSnackbarView(2.toString())
        }
    }

    var service: DownLoadService? = null
    val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            try {
                // A binder that is not DownLoadService.MyBinder throws on the cast, which is
                // caught, leaving service null.
                this@BaseReaderActivity.service = (service as DownLoadService.MyBinder).service
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // unbindService throws IllegalArgumentException when the connection is not bound, which
        // the catch absorbs. If it throws, stopSelf is skipped too.
        try {
            if (connection != null) {
                unbindService(connection)
            }
            if (service != null) {
                service!!.stopSelf()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    fun switchDayNightMode() {
        try {
            // In day mode the fade-out runs and the mask is set to GONE. In night mode the mask is
            // made visible first, so the fade-in has a visible view to animate.
            if (PreferenceUtil.isDayMode()) {
                view_mask.startAnimation(mAnimNight2Day)
                view_mask.visibility = View.GONE
            } else {
                view_mask.visibility = View.VISIBLE
                view_mask.startAnimation(mAnimDay2Night)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    /**
     * Subclasses override this to report a different source in the collection analytics event; the
     * JvmName below avoids a clash with this function's JVM signature.
     */
    open fun getComicShowSource(): String {
        return "recommend"
    }
    val comicShowSource: String @JvmName("comicShowSourceValue") get() = getComicShowSource()
}
