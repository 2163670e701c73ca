package com.daltavex.allfree

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Process
import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.canyinghao.canokhttp.CanOkHttp
import com.daltavex.allfree.api.OkHttpImagePipelineConfigFactory
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.logger.initLogger
import com.daltavex.allfree.model.CrashBean
import com.daltavex.allfree.service.MyBitmapMemoryCacheParamsSupplier
import com.daltavex.allfree.service.MyCacheKeyFactory
import com.daltavex.allfree.ui.launch.RecoveryActivity
import com.daltavex.allfree.utils.FrescoUtils
import com.facebook.cache.disk.DiskCacheConfig
import com.facebook.drawee.backends.pipeline.Fresco
import com.qq.e.comm.managers.GDTAdSdk
import com.socks.library.KLog
import com.umeng.commonsdk.UMConfigure

/**
 * Application start-up steps, run from App.onCreate (initSdk also from the splash screens once
 * the privacy terms are accepted), and the crash handling.
 */
class AppInit {

    private var isSdkInit = false

    private val isDebug: Boolean
        get() = (App.INSTANCE.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /**
     * Logs are printed only by debuggable builds.
     */
    fun initLog() {
        App.INSTANCE.initLogger(isDebug)
    }

    /**
     * Image loading: Fresco fetches over the OkHttp client of CanOkHttp, keys its caches without
     * the query string and keeps its disk cache in the chosen storage (Utils.FRESCO_CACHE_DIR).
     */
    fun initOkHttp() {
        val app = App.INSTANCE
        try {
            val diskCacheConfig = DiskCacheConfig.newBuilder(app)
                .setBaseDirectoryPath(FrescoUtils.getCurrentDiskFile(app) ?: app.cacheDir)
                .setBaseDirectoryName(Utils.FRESCO_CACHE_DIR)
                .build()
            val config = OkHttpImagePipelineConfigFactory
                .newBuilder(app, CanOkHttp.getInstance().httpClient)
                .setCacheKeyFactory(MyCacheKeyFactory.getInstance())
                .setBitmapMemoryCacheParamsSupplier(MyBitmapMemoryCacheParamsSupplier())
                .setMainDiskCacheConfig(diskCacheConfig)
                .setDownsampleEnabled(true)
                .build()
            Fresco.initialize(app, config)
        } catch (e: Throwable) {
            e.printStackTrace()
            // Images still load, with Fresco's defaults.
            if (!Fresco.hasBeenInitialized()) Fresco.initialize(app)
        }
    }

    /**
     * Third-party SDKs (statistics, push, ads). Runs once; only after the user accepted the
     * privacy terms.
     */
    fun initSdk() {
        if (isSdkInit) return
        isSdkInit = true
        val app = App.INSTANCE
        try {
            UMConfigure.setLogEnabled(isDebug)
            // App key and channel come from the manifest meta-data.
            UMConfigure.init(app, UMConfigure.DEVICE_TYPE_PHONE, null)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        try {
            JPushInterface.setDebugMode(isDebug)
            JPushInterface.init(app)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        try {
            if (Constants.APPID_TT.isNotEmpty()) {
                TTAdSdk.init(
                    app, TTAdConfig.Builder()
                        .appId(Constants.APPID_TT)
                        .appName(app.applicationInfo.loadLabel(app.packageManager).toString())
                        .debug(isDebug)
                        .build()
                )
            }
            if (Constants.APPID_GDT.isNotEmpty()) {
                GDTAdSdk.init(app, Constants.APPID_GDT)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * An uncaught exception: show RecoveryActivity with the crash details (extra "intent_bean")
     * in a new task, then end this process. A crash of RecoveryActivity itself only ends it.
     */
    fun uncaughtException(app: App, t: Thread?, e: Throwable) {
        val stackTrace = Log.getStackTraceString(e)
        KLog.e("uncaughtException in " + t?.name + "\n" + stackTrace)
        try {
            if (!stackTrace.contains(RecoveryActivity::class.java.name)) {
                val element = (e.cause ?: e).stackTrace.firstOrNull()
                val bean = CrashBean(
                    throwType = (e.cause ?: e).javaClass.name,
                    throwClassName = element?.className ?: "",
                    throwMethodName = element?.methodName ?: "",
                    throwLineNumber = element?.lineNumber ?: 0,
                    stackTrace = stackTrace,
                    cause = e.cause?.toString() ?: e.message
                )
                val intent = Intent(app, RecoveryActivity::class.java)
                intent.putExtra("intent_bean", bean)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                app.startActivity(intent)
            }
        } catch (error: Throwable) {
            error.printStackTrace()
        }
        Process.killProcess(Process.myPid())
    }
}
