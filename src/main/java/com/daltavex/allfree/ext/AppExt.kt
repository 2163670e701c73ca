/*
 * Small helpers on Context and Resources for colours, screen and status bar sizes, the version
 * name, opening settings or web pages, the clipboard and network state. Several of them accept a
 * null Context and fall back to App.INSTANCE.
 */
package com.daltavex.allfree.ext

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.res.ResourcesCompat
import com.daltavex.allfree.App

/**
 * @describe 应用、系统信息相关扩展
 */

/**
 * 颜色资源取值：getRColor(resources, R.color.x)
 */
fun getRColor(res: Resources, id: Int): Int = ResourcesCompat.getColor(res, id, null)

/**
 * 颜色资源取值：resources.getRColor(R.color.x)
 */
@JvmName("getRColorOf")
fun Resources.getRColor(id: Int): Int = getRColor(this, id)

/**
 * 状态栏高度（px），取不到系统值时按 24dp 计
 */
fun getStatusBarHeight(context: Context?): Int {
    // A null context falls back to the application's resources, so the height is available before
    // any activity exists.
    val res = (context ?: App.INSTANCE).resources
    val resourceId = res.getIdentifier("status_bar_height", "dimen", "android")
    // getIdentifier returns 0 when the platform dimension is missing, which selects the 24 dp
    // fallback.
    return if (resourceId > 0) res.getDimensionPixelSize(resourceId) else dp2px(context, 24)
}

@JvmName("getStatusBarHeightOf")
fun Context.getStatusBarHeight(): Int = getStatusBarHeight(this)

/**
 * 应用内统一使用的状态栏高度，Java 中为 AppExtKt.getStaticStatusBarHeight()
 */
val staticStatusBarHeight: Int
    get() = getStatusBarHeight(App.INSTANCE)

/**
 * 屏幕宽度（px）
 */
fun getScreenWidth(context: Context?): Int = (context ?: App.INSTANCE).resources.displayMetrics.widthPixels

/**
 * 屏幕高度（px）
 */
fun Context.getScreenHeight(): Int = resources.displayMetrics.heightPixels

/**
 * 版本名，取不到时为空串。Java 中为 AppExtKt.getVersionName(context)
 */
fun Context.getVersionName(): String {
    return try {
        // A package without a version name also yields the empty string.
        packageManager.getPackageInfo(packageName, 0).versionName ?: ""
    } catch (e: Throwable) {
        e.printStackTrace()
        ""
    }
}

/**
 * 打开本应用的系统设置详情页（用于开启通知等权限）
 */
fun Context.goToAppInfoPage() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
    // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; without it
    // startActivity throws.
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }
}

/**
 * 用系统浏览器打开网址，空地址或没有可打开的应用时什么也不做
 */
fun Context.openWeb(url: String?) {
    if (url.isNullOrEmpty()) return
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }
}

/**
 * 复制纯文本到剪贴板
 */
fun Context.copyToClipboard(label: String, text: String) {
    // Returns without copying when the clipboard service is missing.
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager? ?: return
    clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
}

/**
 * 当前是否有可用的网络连接
 */
@Suppress("DEPRECATION")
fun isNetworkAvailable(context: Context?): Boolean {
    val cm = (context ?: App.INSTANCE).getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        ?: return false
    // With no active network the info is null, which gives false.
    return cm.activeNetworkInfo?.isConnected == true
}
