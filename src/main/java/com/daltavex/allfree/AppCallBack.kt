/*
 * Keeps a list of live activities in creation order and uses it as a stack, and counts started
 * activities to tell when the app moves between foreground and background. Whenever the visible
 * page changes, it fills the UmengCommonPvBean of the page being left with goto_page_id,
 * exit_screen and view_duration, then sends "common_pv" plus an etracking report. It then resets
 * the bean of the page being entered (source_page_id, enter_time, zero duration) and sends
 * "common_pv" again. addFragment runs the same leave/enter pair for fragment switches inside the
 * top activity, tracking the last fragment per activity in fragmentMap. The class also applies the
 * skin layout factory and screen density at creation, and offers helpers to finish groups of
 * activities, overlay a night-mode dim layer and relaunch the app.
 */
package com.daltavex.allfree

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.core.view.LayoutInflaterCompat
import com.daltavex.allfree.adsdk.toutiao.TTOpenAdvActivity
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.model.umeng.UmengCommonPvBean
import com.daltavex.allfree.ui.launch.CoverActivity
import com.daltavex.allfree.ui.launch.CoverLaunchActivity
import com.daltavex.allfree.ui.launch.OpenAdvActivity
import com.daltavex.allfree.ui.login.LoginActionActivity
import com.daltavex.allfree.ui.login.LoginActivity
import com.daltavex.allfree.ui.reader.ReaderActivity
import com.daltavex.allfree.utils.UMengHelper
import com.daltavex.allfree.utils.screen.ScreenAdaptUtil
import com.daltavex.allfree.view.skin.SkinCompatDelegate
import com.mobile.auth.gatewayauth.LoginAuthActivity
import com.socks.library.KLog
import java.math.BigDecimal

/**
 * The last element of activityStack is treated as the top page and the one before it as the page
 * just left. Order follows creation only, so bringing an existing activity forward does not
 * reorder the list.
 */
class AppCallBack : Application.ActivityLifecycleCallbacks {
    /**
     * Set only when appCount rises from 0, i.e. the moment the app returns to the foreground.
     */
    var startTime = 0L
    /**
     * Appended in onActivityCreated and removed in onActivityDestroyed; the helpers below finish
     * activities through this list.
     */
    private var activityStack: MutableList<Activity> = ArrayList()
    /**
     * Maps an activity to the last fragment string passed to addFragment, including any "#"
     * suffix; entries are removed when the activity is destroyed, and the map is created in the
     * init block.
     */
    private val fragmentMap: MutableMap<Activity?, String>
    /**
     * Started minus stopped activities; 0 means no activity is visible.
     */
    var appCount = 0
    /**
     * Set when appCount drops to 0, i.e. when the app goes to the background.
     */
    var wakeupSaveTime = 0L
    /**
     * Used both as an intent extra key and as the page id standing for "outside the app".
     */
    val DESKTOP = "desktop"
    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?
    ) {
        // Replaces the inflater factory with the skin-aware one; views inflated before this
        // callback keep the old factory.
        installLayoutFactory(activity)
        // Splash, cover and ad screens keep the system density; every other activity gets the
        // custom one.
        if (activity !is CoverActivity &&
            activity !is CoverLaunchActivity && activity !is OpenAdvActivity
            && activity !is TTOpenAdvActivity) {
            ScreenAdaptUtil.setCustomDensity(activity, activity.application)
        }
        // The contains check keeps one entry per activity instance.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity)
        }
        // The new activity is already on top, so the second-from-top is the page being left.
        // Example: stack [Main, Detail] after Detail is created gives Main, whose bean gets
        // goto_page_id = Detail's name.
        try {
            val secondActivity = getTopSecondActivity()
            if (secondActivity is BaseActivity) {
                secondActivity.umengCommonPvBean!!.current_page_id =
                    getClassName(secondActivity)
                secondActivity.umengCommonPvBean!!.page_channel =
                    UMengHelper.getInstance().getPageChannel(secondActivity)
                secondActivity.umengCommonPvBean!!.goto_page_id =
                    getClassName(activity)
                // exit_screen is only raised from 0 to 1; any other value is kept.
                if (secondActivity.umengCommonPvBean!!.exit_screen == 0) {
                    secondActivity.currentFragment
                    secondActivity.umengCommonPvBean!!.exit_screen = 1
                }
                secondActivity.umengCommonPvBean!!.view_duration =
                    getViewDuration(secondActivity.umengCommonPvBean!!)
                val umBean = secondActivity.umBean
                UMengHelper.getInstance().onEvent("common_pv", umBean)
                UMengHelper.getInstance().reportEtrackingPage(umBean)
            }
            // Opens the new page: reset goto, duration and exit flag, and start its timer.
            if (activity is BaseActivity) {
                val intent = activity.getIntent()
                activity.umengCommonPvBean!!.current_page_id =
                    getClassName(
                        activity
                    )
                activity.umengCommonPvBean!!.page_channel =
                    UMengHelper.getInstance().getPageChannel(activity)
                // An intent carrying the DESKTOP extra marks an entry from outside the app;
                // otherwise the source is the activity below it in the stack.
                if (intent.hasExtra(DESKTOP)) {
                    activity.umengCommonPvBean!!.source_page_id = DESKTOP
                } else {
                    activity.umengCommonPvBean!!.source_page_id =
                        sourcePageId
                }
                activity.umengCommonPvBean!!.goto_page_id = ""
                activity.umengCommonPvBean!!.view_duration = 0.0
                activity.umengCommonPvBean!!.exit_screen = 0
                activity.umengCommonPvBean!!.enter_time = System.currentTimeMillis()
                UMengHelper.getInstance().onEvent("common_pv", activity.umBean)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    // 停留时长（秒，保留一位小数），非正数或超过一天时按 0.1 计
    private fun getViewDuration(umengCommonPvBean: UmengCommonPvBean): Double {
        var time = 0.1
        if (umengCommonPvBean.enter_time > 0) {
            var value = System.currentTimeMillis() - umengCommonPvBean.enter_time
            // Example: entered 12,345 ms ago gives 12.345 s, rounded half-up to 12.3; 40 ms gives
            // 0.0, which the next check turns into 0.1. If enter_time is not positive, 0.1 is
            // returned without reading the clock.
            time =
                BigDecimal(value).divide(BigDecimal(1000), 1, BigDecimal.ROUND_HALF_UP).toDouble()
            if (time <= 0) {
                time = 0.1
            }
            if (time > 60 * 60 * 24) {
                time = 0.1
            }
            if (time < 0) {
                time = 0.1
            }
        }
        return time
    }

    /**
     * Null when the stack has fewer than two entries.
     */
    fun getTopSecondActivity(): Activity? {
        if (activityStack.isEmpty()) {
            return null
        }
        return if (activityStack.size > 1) {
            activityStack[activityStack.size - 2]
        } else null
    }

    /**
     * Same lookup as getTopSecondActivity, but returns the page name and falls back to DESKTOP
     * when there is no page below the top.
     */
    private val sourcePageId: String
        get() {
            var sourceId: String = DESKTOP
            if (activityStack.size >= 2) {
                val secondActivity = activityStack[activityStack.size - 2]
                sourceId = getClassName(secondActivity)
            }
            return sourceId
        }

    /**
     * For a BaseActivity the current fragment's name wins over the activity's own getClassName;
     * other contexts report their JVM class name, and null gives "".
     */
    fun getClassName(activity: Context?): String {
        if (activity == null) {
            return ""
        }
        if (activity is BaseActivity) {
            val name = activity.currentFragment
            if (name != null && name.getClassName() != null) {
                return name.getClassName()
            }
            return activity.getClassName()
        }
        return activity.javaClass.name
    }

    /**
     * The JvmName keeps this getter from clashing on the JVM with the getTopActivity() function of
     * the same signature.
     */
    val topActivity: Activity?
        @JvmName("topActivityValue") get() = getTopActivity()

    fun getTopActivity(): Activity? {
        if (activityStack.isEmpty()) {
            return null
        }
        try {
            return activityStack[activityStack.size - 1]
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Adds a full-screen, semi-transparent black layer to the activity's window. Because it is not
     * focusable or touchable, input still reaches the activity. The returned view is what
     * removeNightMode expects; on failure a new view that was never added is returned.
     */
    fun Activity.nightMode(): View {
        try {
            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                PixelFormat.TRANSPARENT
            )
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.CENTER
            val view = View(this)
            view.setBackgroundColor(0x99000000.toInt())
            windowManager.addView(view, params)
            return view
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return View(this)
    }

    /**
     * appCount is still 0 here on the first start after being in the background. The top page is
     * reopened with source DESKTOP and a fresh enter_time, but no event is sent at this point.
     */
    override fun onActivityStarted(activity: Activity) {
        if (appCount == 0) {
            KLog.e(">>>>>>>>>>>>>>>>>>>切到前台  lifecycle")
            val topActivity = getTopActivity()
            if (topActivity !is CoverActivity &&
                topActivity !is CoverLaunchActivity &&
                topActivity is BaseActivity
            ) {
                topActivity.umengCommonPvBean!!.current_page_id = getClassName(topActivity)
                topActivity.umengCommonPvBean!!.page_channel =
                    UMengHelper.getInstance().getPageChannel(topActivity)
                topActivity.umengCommonPvBean!!.source_page_id = DESKTOP
                topActivity.umengCommonPvBean!!.goto_page_id = ""
                topActivity.umengCommonPvBean!!.view_duration = 0.0
                topActivity.umengCommonPvBean!!.exit_screen = 0
                topActivity.umengCommonPvBean!!.enter_time = System.currentTimeMillis()
            }
            startTime = System.currentTimeMillis()
        }
        appCount += 1
    }

    /**
     * When the last started activity stops, the top page is closed with goto DESKTOP and its
     * duration is reported.
     */
    override fun onActivityStopped(activity: Activity) {
        appCount -= 1
        if (appCount == 0) {
            wakeupSaveTime = System.currentTimeMillis()
            KLog.e(">>>>>>>>>>>>>>>>>>>切到后台  lifecycle")
            val topActivity = getTopActivity()
            if (topActivity is BaseActivity) {
                topActivity.umengCommonPvBean!!.current_page_id = getClassName(topActivity)
                topActivity.umengCommonPvBean!!.page_channel =
                    UMengHelper.getInstance().getPageChannel(topActivity)
                topActivity.umengCommonPvBean!!.goto_page_id = DESKTOP
                if (topActivity.umengCommonPvBean!!.exit_screen == 0) {
                    topActivity.umengCommonPvBean!!.exit_screen = 1
                }
                topActivity.umengCommonPvBean!!.view_duration = getViewDuration(topActivity.umengCommonPvBean!!)
                var umBean = topActivity.umBean
                UMengHelper.getInstance().onEvent("common_pv", umBean)
                UMengHelper.getInstance().reportEtrackingPage(umBean)
            }
        }
    }

    /**
     * The destroyed activity is removed first, so getTopActivity below returns the page the user
     * lands on, or null when none remains.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (activityStack.contains(activity)) {
            activityStack.remove(activity)
        }
        fragmentMap.remove(activity)
        if (activity !is CoverActivity && activity !is CoverLaunchActivity &&
            activity !is OpenAdvActivity
        ) {
            try {
                val topActivity = getTopActivity()
                if (activity is BaseActivity) {
                    activity.umengCommonPvBean!!.current_page_id = getClassName(activity)
                    activity.umengCommonPvBean!!.page_channel =
                        UMengHelper.getInstance().getPageChannel(activity)
                    // With no activity left, the destroyed page is recorded as leaving to DESKTOP.
                    activity.umengCommonPvBean!!.goto_page_id =
                        if (topActivity != null) getClassName(topActivity) else DESKTOP

                    activity.umengCommonPvBean!!.view_duration = getViewDuration(activity.umengCommonPvBean!!)
                    val umBean = activity.umBean
                    UMengHelper.getInstance().onEvent("common_pv", umBean)
                    UMengHelper.getInstance().reportEtrackingPage(umBean)
                }
                // The page returned to is reopened with the destroyed page as its source and a
                // fresh timer.
                if (topActivity is BaseActivity) {
                    topActivity.umengCommonPvBean!!.current_page_id =
                        getClassName(topActivity)
                    topActivity.umengCommonPvBean!!.page_channel =
                        UMengHelper.getInstance().getPageChannel(topActivity)
                    topActivity.umengCommonPvBean!!.source_page_id =
                        getClassName(activity)
                    topActivity.umengCommonPvBean!!.enter_time = System.currentTimeMillis()
                    topActivity.umengCommonPvBean!!.exit_screen = 0
                    topActivity.umengCommonPvBean!!.view_duration = 0.0
                    topActivity.umengCommonPvBean!!.goto_page_id = ""
                    UMengHelper.getInstance().onEvent("common_pv", topActivity.umBean)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        // If only a LoginActionActivity is left, the first stack entry is finished 800 ms later
        // via App.handler. The delayed check only needs a non-empty stack, so it finishes
        // whichever activity is first at that moment.
        if (activityStack.size == 1 && activityStack[0] is LoginActionActivity) {
            App.handler.postDelayed(object : Runnable {
                override fun run() {
                    if (activityStack.isNotEmpty()) {
                        activityStack[0].finish()
                    }
                }
            }, 800)
        }
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {
    }

    /**
     * Shorthand with no sort data and isAdd false.
     */
    fun addFragment(fragment: String) {
        addFragment(fragment, null, false)
    }

    /**
     * Records a switch to fragmentStr inside the top activity. A repeat of the same string returns
     * early. Otherwise the previous fragment's page is closed and reported, and then the new one
     * is opened. The closing step always sets goto_page_id to DESKTOP, not to the new fragment.
     * isAdd selects whether sort_id and sort_name from the given bean go into the closing event
     * (false) or the opening event (true).
     */
    fun addFragment(fragmentStr: String, umengCommonPvBean: UmengCommonPvBean?, isAdd: Boolean) {
        val topActivity = getTopActivity() // 获取当前Activity
        var fromFragmentName: String? = null  // 获取当前Activity之前的Fragment名字
        if (fragmentMap.containsKey(topActivity)) {
            fromFragmentName = fragmentMap[topActivity]
        }
        if (fragmentStr == fromFragmentName) { // 过滤掉重复调用
            return
        }
        if (topActivity != null) {
            // The full string, including any "#" part, is stored, so "Book#1" followed by "Book#2"
            // passes the duplicate check yet reports the same id.
            fragmentMap[topActivity] = fragmentStr  // 更新栈顶Activity对应的Fragment
        }

        // fragment过来的数据需要剔除#后面的数据
        var fromId = fragmentStr
        // Example: "Book#12" gives fromId "Book".
        if (!TextUtils.isEmpty(fragmentStr) && fragmentStr.contains("#")) {
            fromId = fragmentStr.split("#")[0]
        }
        if (!(fromFragmentName == null || TextUtils.isEmpty(fromFragmentName)) && fromFragmentName.contains(
                "#"
            )
        ) {
            fromFragmentName = fromFragmentName.split("#")[0]
        }
        if (topActivity is BaseActivity) {
            // On the first call for an activity, fromFragmentName is null, so the closing event
            // carries a null page id and source.
            topActivity.umengCommonPvBean!!.current_page_id =
                fromFragmentName
            topActivity.umengCommonPvBean!!.page_channel = UMengHelper.getInstance()
                .getPageChannel(
                    topActivity,
                    fromFragmentName
                )
            topActivity.umengCommonPvBean!!.goto_page_id = DESKTOP
            if (topActivity.umengCommonPvBean!!.exit_screen == 0) {
                topActivity.umengCommonPvBean!!.exit_screen = 1
            }
            topActivity.umengCommonPvBean!!.view_duration = getViewDuration(
                topActivity.umengCommonPvBean!!
            )
            if (!isAdd && umengCommonPvBean != null) {
                topActivity.umengCommonPvBean!!.sort_id = umengCommonPvBean.sort_id
                topActivity.umengCommonPvBean!!.sort_name = umengCommonPvBean.sort_name
            }
            val umBean = topActivity.umBean
            UMengHelper.getInstance().onEvent("common_pv", umBean)
            UMengHelper.getInstance().reportEtrackingPage(umBean)
        }
        if (topActivity is BaseActivity) {
            topActivity.umengCommonPvBean!!.current_page_id = fromId
            topActivity.umengCommonPvBean!!.page_channel = UMengHelper.getInstance()
                .getPageChannel(
                    topActivity,
                    fromId
                )
            topActivity.umengCommonPvBean!!.source_page_id = fromFragmentName
            topActivity.umengCommonPvBean!!.goto_page_id = ""
            topActivity.umengCommonPvBean!!.view_duration = 0.0
            topActivity.umengCommonPvBean!!.exit_screen = 0
            topActivity.umengCommonPvBean!!.enter_time = System.currentTimeMillis()
            if (isAdd && umengCommonPvBean != null) {
                topActivity.umengCommonPvBean!!.sort_id = umengCommonPvBean.sort_id
                topActivity.umengCommonPvBean!!.sort_name = umengCommonPvBean.sort_name
            }
            UMengHelper.getInstance().onEvent("common_pv", topActivity.umBean)
        }
    }

    /**
     * Removes the overlay synchronously; a null view returns null without touching the window
     * manager.
     */
    fun Activity.removeNightMode(view: View?): Unit? {
        return if (view != null) {
            windowManager.removeViewImmediate(view)
        } else null
    }

    fun isReaderActivity(activity: Activity?): Boolean {
        return activity is ReaderActivity
    }

    /**
     * Scans the whole stack, not just the top.
     */
    val isHasReaderActivity: Boolean
        get() {
            activityStack.run {
                for (activity in this) {
                    if (activity is ReaderActivity) {
                        return true
                    }
                }
            }
            return false
        }


    /**
     * Finishes every tracked activity except ReaderActivity instances. It iterates over a copy, so
     * changes to activityStack made while looping don't affect which activities are visited.
     */
    fun goToMainActivity() {
        activityStack.let {
            val temp = ArrayList<Activity>()
            temp.addAll(it)
            for (activity in temp) {
                when (activity) {
                    is ReaderActivity -> {
                    }
                    else -> {
                        activity.finish()
                    }
                }
            }
        }
    }

    /**
     * Returns the earliest-created ReaderActivity still tracked, or null.
     */
    val readerActivity: ReaderActivity?
        get() {
            activityStack.let {
                val temp: MutableList<Activity?> =
                    ArrayList()
                temp.addAll(it)
                for (activity in temp) {
                    if (activity is ReaderActivity) {
                        return activity
                    }
                }
            }
            return null
        }

    /**
     * true finishes every tracked activity; false keeps the three login activity types open.
     */
    fun clearLoginOrAllActivity(isAll: Boolean) {
        activityStack.let {
            val temp: MutableList<Activity?> =
                ArrayList()
            temp.addAll(it)
            for (activity in temp) {
                if (isAll) {
                    activity!!.finish()
                } else {
                    when (activity) {
                        is LoginActionActivity, is LoginAuthActivity, is LoginActivity -> {
                        }
                        else -> {
                            activity!!.finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads appCount from the shared App instance rather than from this object, and falls back to
     * 0 if that fails. Both branches build the same launcher intent for the app's own package.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it, and a missing launch intent
     * fails at !! and is only printed.
     */
    fun launchApp(context: Context) {
        var appCount = 0
        try {
            appCount = App.INSTANCE.appCallBack.appCount
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        try {
            val intent: Intent
            if (appCount > 0) {
                intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            } else {
                intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /* 重置 LayoutInflater 的 mFactorySet 标记，以便重新设置换肤用的 Factory2 */
    private fun installLayoutFactory(context: Context) {
        // LayoutInflater.setFactory2 throws once a factory has been set, so the private
        // mFactorySet flag is cleared by reflection first. If the field cannot be found or
        // written, the skin factory is not installed and the error is printed.
        val inflater = LayoutInflater.from(context)
        try {
            val sCheckField = LayoutInflater::class.java.getDeclaredField("mFactorySet")
            sCheckField.isAccessible = true
            sCheckField.setBoolean(inflater, false)
            LayoutInflaterCompat.setFactory2(
                inflater,
                SkinCompatDelegate.create(context) as LayoutInflater.Factory2
            )
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * fragmentMap is declared without an initializer and gets its HashMap here.
     */
    init {
        fragmentMap = HashMap()
    }
}
