/*
 * App is the Application object for every process of the app. In a process whose name contains
 * "push", onCreate stops right after publishing INSTANCE. In other processes it sets up logging,
 * native libraries, HTTP and, once privacy consent is given, the SDKs. Screens share the LiveData
 * fields through INSTANCE, including the user, a pending intent, the selected comic, the ad-free
 * flag and countdown, and shelf history. The Kodein container and the download manager are only
 * built when first used.
 */
package com.daltavex.allfree

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Process
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.multidex.MultiDexApplication
import com.bun.miitmdid.core.JLibrary
import com.canyinghao.canokhttp.cache.ACache
import com.canyinghao.canokhttp.queue.CanFileGlobalCallBack
import com.canyinghao.canokhttp.queue.DownloadManager
import com.facebook.common.soloader.SoLoaderShim
import com.getkeepsafe.relinker.ReLinker
import com.daltavex.JNISecurity
import com.daltavex.allfree.di.cacheModule
import com.daltavex.allfree.di.dbModule
import com.daltavex.allfree.di.serializableModule
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.ComicDBean
import com.daltavex.allfree.model.HistoryBean
import com.daltavex.allfree.model.SetConfigBean
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.utils.PreferenceUtil
import com.socks.library.KLog
import kotlin.math.min
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.androidModule
import org.kodein.di.android.x.androidXModule
import org.kodein.di.generic.bind
import org.kodein.di.generic.singleton

class App : MultiDexApplication(), KodeinAware, Thread.UncaughtExceptionHandler {
    /**
     * Both are assigned only in onCreate after the push-process check, so in a push process
     * reading them throws UninitializedPropertyAccessException.
     */
    lateinit var appInit: AppInit
    lateinit var appCallBack: AppCallBack
    private var downloadManager: DownloadManager? = null
    /**
     * Cached result of the process lookup; while it is still empty, every isPushProcess call looks
     * it up again.
     */
    private var process_name: String? = null

    /**
     * Built on first access of kodein, not at startup; it binds this App as the Context and
     * imports the db, serializable and cache modules.
     */
    override val kodein by Kodein.lazy {
        bind<Context>() with singleton { this@App }
        import(androidModule(this@App))
        import(androidXModule(this@App))
        import(dbModule)
        import(serializableModule)
        import(cacheModule)
    }

    val dataUserBean = MutableLiveData<UserBean>()

    //用于同时处理从其他页面跳转到章页面
    val dataIntent = MutableLiveData<Intent>()

    //会员购买-选中章节
    val mComicBean = MutableLiveData<ComicDBean>()

    /**
     * 观看视频 屏蔽广告
     */
    val isAdOff = MutableLiveData<Boolean>()

    //视频广告到期时间
    val millisUtilAdOff = MutableLiveData<Long>()

    /**
     * 书架历史记录
     */
    val historyBean = MutableLiveData<List<HistoryBean>>()

    companion object {
        // Set before the push check, so it is available in every process even when the rest of
        // onCreate is skipped.
        lateinit var INSTANCE: App
        // The no-argument Handler binds to the Looper of the thread that first loads App, which is
        // the thread that creates the application object.
        val handler = Handler()
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        // Push processes skip all the setup below.
        if (isPushProcess(this)) return
        ACache.setAutoCalculate(false)
        appInit = AppInit()
        // Installed only after appInit exists, because uncaughtException delegates to it.
        Thread.setDefaultUncaughtExceptionHandler(this)
        //这里打开才会打印log
        appInit.initLog()
        // Failures in these native initialisations are caught so that startup continues past them.
        try {
            JLibrary.InitEntry(this)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        try {
            JNISecurity.initInApplication(this)
        } catch (e: Throwable) {
        }
        try {
            // Routes SoLoader library loading through ReLinker and logs each library name.
            SoLoaderShim.setHandler(object : SoLoaderShim.Handler {
                override fun loadLibrary(libraryName: String?) {
                    KLog.e("loadLibrary" + libraryName)
                    ReLinker.loadLibrary(this@App, libraryName)
                }
            })
        } catch (e: Throwable) {
        }
        appInit.initOkHttp()
        // Without saved privacy consent the SDKs are not initialised in this launch.
        if (SetConfigBean.isAgreePrivacy(this)) {
            appInit.initSdk()
        }
        startVideoAdOff()
        appCallBack = AppCallBack()
        registerActivityLifecycleCallbacks(appCallBack)
    }

    fun getUserInfo() = dataUserBean.value

    fun getComicBean() = mComicBean.value

    val userInfo: UserBean?
        @JvmName("userInfoValue") get() = getUserInfo()

    val comicBean: ComicDBean?
        @JvmName("comicBeanValue") get() = getComicBean()

    @JvmName("dataIntentLiveData")
    fun getDataIntent() = dataIntent

    /**
     * With no user loaded, the user counts as a visitor.
     */
    fun isVisitor(): Boolean {
        return this.dataUserBean.value?.is_visitor() ?: true
     }

    /**
     * App 出现异常（Crash）被捕获到这里
     */
    override fun uncaughtException(t: Thread?, e: Throwable?) {
        // A null throwable is ignored; otherwise appInit handles the crash.
        if (e != null) {
            appInit.uncaughtException(INSTANCE, t, e)
        }
    }

    private fun startVideoAdOff() {
        try {
            // With no saved deadline the default 0 gives a negative diff and nothing starts. With
            // a deadline 25 minutes ahead, diff is 1,500,000 ms and min caps the countdown at
            // 600,000 ms (ten minutes).
            val diff = PreferenceUtil.getLong("SAVE_AD_OFF_TIME", 0, this) - System.currentTimeMillis()
            if (diff < 0) return
            startVideoAdOff(min(diff, 10 * 60 * 1000L))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startVideoAdOff(time: Long) {
        // isAdOff.value uses setValue, so this must run on the main thread. Each call starts a
        // separate timer, which posts the remaining milliseconds every second and clears the flag
        // when it finishes.
        if (time <= 0) return
        isAdOff.value = true
        object : CountDownTimer(time, 1000) {
            override fun onFinish() {
                isAdOff.value = false
            }

            override fun onTick(millisUntilFinished: Long) {
                millisUtilAdOff.value = millisUntilFinished
            }
        }.start()
    }

    fun getDownloadManager(): DownloadManager? {
        // The manager is created on the first call. Its global callback opens the file after a
        // download succeeds or when the file is already stored locally, and shows a hint while a
        // download is in progress.
        if (downloadManager == null) {
            downloadManager = DownloadManager(applicationContext)
            this.downloadManager?.setGlobalCallBack(object : CanFileGlobalCallBack {
                override fun onFileSuccess(url: String, status: Int, msg: String, filePath: String) {
                    Utils.openFile(applicationContext, filePath)
                }

                override fun onDowning(url: String) {
                    KLog.e("onDowning")
                    toast(R.string.downloading_hint)
                }

                override fun onFailure(url: String, type: Int, code: Int, e: String) {
                }

                override fun onStart(url: String) {
                }

                override fun onProgress(url: String, bytesRead: Long, contentLength: Long, done: Boolean) {
                }

                override fun onDownedLocal(url: String, filePath: String) {
                    KLog.e("onDownedLocal")
                    Utils.openFile(applicationContext, filePath)
                }
            })
        }
        return downloadManager
    }

    fun isPushProcess(context: Context?): Boolean {
        if (TextUtils.isEmpty(process_name)) process_name = getCurrentProcessName(context)
        // Any process name containing the substring "push" counts.
        return !TextUtils.isEmpty(process_name) && process_name!!.contains("push")
    }

    /**
     * Returns the name of the running process whose pid matches this one. An empty result, from no
     * match or a caught failure, makes isPushProcess return false.
     */
    private fun getCurrentProcessName(context: Context?): String {
        var name = ""
        try {
            val pid = Process.myPid()
            val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            if (manager != null) for (processInfo in manager.runningAppProcesses) {
                if (processInfo.pid == pid) name = processInfo.processName
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return name
    }
}
