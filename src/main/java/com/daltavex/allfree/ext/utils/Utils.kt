package com.daltavex.allfree.ext.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.daltavex.JNISecurity
import com.daltavex.allfree.App
import com.daltavex.allfree.ext.getVersionName
import com.daltavex.allfree.ext.noMultiClick
import com.daltavex.allfree.model.ChapterBean
import com.daltavex.allfree.model.DownLoadItemBean
import com.daltavex.allfree.model.MapBean
import com.daltavex.allfree.model.ResultBean
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.service.MyCacheKeyFactory
import com.daltavex.allfree.ui.login.LoginActionActivity
import com.daltavex.allfree.utils.FrescoUtils
import com.daltavex.allfree.utils.InfoUtils
import com.daltavex.allfree.utils.PreferenceUtil
import com.facebook.binaryresource.FileBinaryResource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.request.ImageRequest
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

/**
 * 常用工具（格式化、设备与网络信息、图片缓存、文件、登录状态等）
 */
object Utils {

    /** Name of Fresco's main disk cache folder inside FrescoUtils.getCurrentDiskFile. */
    const val FRESCO_CACHE_DIR = "image_cache"

    /** Image host of comic covers and user avatars. */
    private const val IMAGE_HOST = "http://image.comic-cdn.example"

    private const val MULTI_CLICK_INTERVAL = 500L
    private var lastClickTime = 0L

    //==============================集合、字符串==============================

    /**
     * null, an empty string, collection, map or array count as empty.
     */
    @JvmStatic
    fun isEmpty(obj: Any?): Boolean {
        return when (obj) {
            null -> true
            is CharSequence -> obj.isEmpty()
            is Collection<*> -> obj.isEmpty()
            is Map<*, *> -> obj.isEmpty()
            is Array<*> -> obj.isEmpty()
            else -> false
        }
    }

    @JvmStatic
    fun isNotEmpty(obj: Any?): Boolean = !isEmpty(obj)

    /**
     * Counts for display: below 10000 as is, then "1.2万", from 100 million "1.2亿".
     */
    @JvmStatic
    fun getStringByLongNumber(number: Number?): String {
        val value = number?.toLong() ?: 0L
        return when {
            value >= 100_000_000L -> stripZeros(BigDecimal(value).divide(BigDecimal(100_000_000L), 1, RoundingMode.DOWN)) + "亿"
            value >= 10_000L -> stripZeros(BigDecimal(value).divide(BigDecimal(10_000L), 1, RoundingMode.DOWN)) + "万"
            else -> value.toString()
        }
    }

    /** Two decimals, rounded half up, always shown: 1.5 -> "1.50". */
    @JvmStatic
    fun formatDoubleHalfUp2(value: Number?): String {
        return toBigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString()
    }

    /** At most two decimals, rounded half up, without trailing zeros: 1.50 -> "1.5", 2.0 -> "2". */
    @JvmStatic
    fun formatDoubleHalfUp(value: Number?): String {
        return stripZeros(toBigDecimal(value).setScale(2, RoundingMode.HALF_UP))
    }

    /** Like formatDoubleHalfUp: "10", "0.5", "0.35". */
    @JvmStatic
    fun getDecimalFormatString(value: Number?): String {
        val format = DecimalFormat("0.##")
        format.roundingMode = RoundingMode.HALF_UP
        return format.format(toBigDecimal(value))
    }

    /** Money with two decimals: 3 -> "3.00". */
    @JvmStatic
    fun getMoneyStyle2(value: Number?): String {
        val format = DecimalFormat("0.00")
        format.roundingMode = RoundingMode.HALF_UP
        return format.format(toBigDecimal(value))
    }

    private fun toBigDecimal(value: Number?): BigDecimal {
        return when (value) {
            null -> BigDecimal.ZERO
            is BigDecimal -> value
            is Double, is Float -> if (value.toDouble().isNaN() || value.toDouble().isInfinite()) BigDecimal.ZERO else BigDecimal(value.toString())
            else -> BigDecimal(value.toLong())
        }
    }

    private fun stripZeros(value: BigDecimal): String {
        return if (value.signum() == 0) "0" else value.stripTrailingZeros().toPlainString()
    }

    /**
     * Masks the middle of an account: "13812345678" -> "138****5678", "abc@mail.com" -> "a**@mail.com".
     */
    @JvmStatic
    fun formatHideString(str: String?): String {
        if (str.isNullOrEmpty()) return ""
        val at = str.indexOf('@')
        if (at > 0) {
            val name = str.substring(0, at)
            val shown = if (name.length > 1) name.substring(0, 1) else ""
            return shown + "*".repeat(Math.max(name.length - shown.length, 1)) + str.substring(at)
        }
        return when {
            str.length >= 7 -> str.substring(0, 3) + "****" + str.substring(str.length - 4)
            str.length >= 3 -> str.substring(0, 1) + "*".repeat(str.length - 2) + str.substring(str.length - 1)
            else -> str.substring(0, 1) + "*"
        }
    }

    /**
     * Status of a withdrawal: 0/1 under review, 2 paying out, 3 succeeded, 4 failed.
     */
    @JvmStatic
    fun getAccountCashStatusString(status: Int): String {
        return when (status) {
            0 -> "待审核"
            1 -> "审核中"
            2 -> "打款中"
            3 -> "提现成功"
            4 -> "提现失败"
            else -> ""
        }
    }

    /** True for a non-empty string of digits only. */
    @JvmStatic
    fun isNumeric(str: String?): Boolean {
        if (str.isNullOrEmpty()) return false
        return str.all { it in '0'..'9' }
    }

    @JvmStatic
    fun isValidEmail(email: String?): Boolean {
        return !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /** A random number from min to max, both included. */
    @JvmStatic
    fun randomWithRange(min: Int, max: Int): Int {
        if (max <= min) return min
        return Random.nextInt(min, max + 1)
    }

    /**
     * The object's fields as a map, keyed by field name (the JSON keys), for JSON request bodies.
     */
    @JvmStatic
    fun obj2Map(obj: Any?): Map<String, Any?> {
        if (obj == null) return HashMap()
        return try {
            JSON.parseObject(KODE.GSONA.toJson(obj)) ?: HashMap()
        } catch (e: Throwable) {
            e.printStackTrace()
            HashMap()
        }
    }

    //==============================应用、设备、网络==============================

    @JvmStatic
    fun getVersion(): String = App.INSTANCE.getVersionName()

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getVersionCode(): Int {
        return try {
            val info = App.INSTANCE.packageManager.getPackageInfo(App.INSTANCE.packageName, 0)
            if (Build.VERSION.SDK_INT >= 28) info.longVersionCode.toInt() else info.versionCode
        } catch (e: Throwable) {
            e.printStackTrace()
            0
        }
    }

    /**
     * The channel from the manifest meta-data UMENG_CHANNEL, or "" without one.
     */
    @JvmStatic
    fun getUmengChannel(): String {
        return try {
            val info = App.INSTANCE.packageManager.getApplicationInfo(App.INSTANCE.packageName, PackageManager.GET_META_DATA)
            info.metaData?.get("UMENG_CHANNEL")?.toString() ?: ""
        } catch (e: Throwable) {
            e.printStackTrace()
            ""
        }
    }

    @JvmStatic
    fun getDeviceId(): String = InfoUtils.getDeviceId()

    /** Device, system and app version, sent with feedback. */
    @JvmStatic
    fun getPhoneInfo(): String {
        return "brand:${Build.BRAND},model:${Build.MODEL},android:${Build.VERSION.RELEASE},sdk:${Build.VERSION.SDK_INT}" +
                ",version:${getVersion()},versionCode:${getVersionCode()},channel:${getUmengChannel()}"
    }

    /**
     * 0 no network, 1 wifi (or ethernet), 2 2G, 3 3G, 4 4G or newer mobile network.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getNetType(): Int {
        val cm = App.INSTANCE.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return 0
        val info = cm.activeNetworkInfo
        if (info == null || !info.isConnected) return 0
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET -> 1
            ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN -> 2
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_HSPAP -> 3
                else -> 4
            }
            else -> 4
        }
    }

    /** Android 5.0 (Lollipop) or newer: the status bar can be drawn over. */
    @get:JvmName("getIsAtLeastLollipop")
    val isAtLeastLollipop: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    @JvmStatic
    fun isAtLeastLollipop(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    //==============================图片==============================

    @JvmStatic
    fun getCoverUrlById(comicId: String?): String {
        if (comicId.isNullOrEmpty()) return ""
        return "$IMAGE_HOST/comic/cover/$comicId.jpg"
    }

    /** Avatar address of a user id, null without an id. */
    @JvmStatic
    fun replaceHeaderUrl(uid: String?): String? {
        if (uid.isNullOrEmpty()) return null
        return "$IMAGE_HOST/user/header/$uid.jpg"
    }

    /** Width of the reader's pictures: the screen width. */
    @JvmStatic
    fun getPicWidth(): Int = Resources.getSystem().displayMetrics.widthPixels.let {
        if (it > 0) it else App.INSTANCE.resources.displayMetrics.widthPixels
    }

    /** Removes the image from Fresco's memory and disk caches. */
    @JvmStatic
    fun clearDraweeCache(uri: Uri?) {
        if (uri == null) return
        try {
            Fresco.getImagePipeline().evictFromCache(uri)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun clearDiskDraweeCache(uri: Uri?) {
        if (uri == null) return
        try {
            Fresco.getImagePipeline().evictFromDiskCache(uri)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun clearMemoryDraweeCache() {
        try {
            Fresco.getImagePipeline().clearMemoryCaches()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /** The file of the url's image in Fresco's disk cache, or null when it is not cached. */
    @JvmStatic
    fun getFileFromDiskCache(url: String?): File? {
        if (url.isNullOrEmpty()) return null
        return try {
            val key = MyCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), null)
            val factory = ImagePipelineFactory.getInstance()
            val resource = factory.mainFileCache.getResource(key) ?: factory.smallImageFileCache.getResource(key)
            (resource as? FileBinaryResource)?.file
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Writes the bitmap as a JPEG to outPath, lowering the quality until it is at most maxKb.
     * Returns outPath, or "" when nothing was written.
     */
    @JvmStatic
    fun compressAndGenImage(bitmap: Bitmap?, outPath: String?, maxKb: Int): String {
        if (bitmap == null || outPath.isNullOrEmpty()) return ""
        return try {
            val os = ByteArrayOutputStream()
            var quality = 100
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os)
            while (os.size() / 1024 > maxKb && quality > 10) {
                os.reset()
                quality -= 10
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os)
            }
            File(outPath).parentFile?.mkdirs()
            FileOutputStream(outPath).use { it.write(os.toByteArray()) }
            outPath
        } catch (e: Throwable) {
            e.printStackTrace()
            ""
        }
    }

    /** Copies the picture to path and lets the gallery know. */
    @JvmStatic
    fun savePicFileToSdCard(context: Context?, file: File?, path: String?): Boolean {
        if (file == null || !file.exists() || path.isNullOrEmpty()) return false
        return try {
            val target = File(path)
            target.parentFile?.mkdirs()
            file.copyTo(target, true)
            MediaScannerConnection.scanFile(context ?: App.INSTANCE, arrayOf(target.absolutePath), arrayOf("image/jpeg"), null)
            true
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    //==============================文件==============================

    /** Fresco's image disk cache, which "clear cache" measures and empties. */
    @JvmStatic
    fun getCacheDir(context: Context?): File? {
        val ctx = context ?: App.INSTANCE
        return try {
            File(FrescoUtils.getCurrentDiskFile(ctx) ?: ctx.cacheDir, FRESCO_CACHE_DIR)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /** The gallery folder for saved pictures, ending with a separator. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getDCIMPath(): String {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            ?: App.INSTANCE.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?: return ""
        return File(dir, "Camera").absolutePath + File.separator
    }

    /**
     * Whether files can be created in the folder (tried by writing a probe file).
     */
    @JvmStatic
    fun isWritableNormalOrSaf(file: File?): Boolean {
        if (file == null) return false
        if (!file.exists() && !file.mkdirs()) return false
        if (!file.isDirectory) return file.canWrite()
        val probe = File(file, ".probe_" + System.nanoTime())
        return try {
            probe.createNewFile() && probe.delete()
        } catch (e: Throwable) {
            false
        }
    }

    /** Folder for downloaded update packages. */
    @JvmStatic
    fun getDownLoadDir(): String {
        val dir = App.INSTANCE.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: File(App.INSTANCE.filesDir, "download")
        if (!dir.exists()) dir.mkdirs()
        return dir.absolutePath
    }

    /** A content uri through the app's FileProvider, or a file uri where that is not set up. */
    @JvmStatic
    fun getFileUri(file: File): Uri {
        return try {
            FileProvider.getUriForFile(App.INSTANCE, App.INSTANCE.packageName + ".fileprovider", file)
        } catch (e: Throwable) {
            Uri.fromFile(file)
        }
    }

    /**
     * Checks a downloaded package: 0 not an update of this app (unreadable, other package or not
     * newer), 1 an update that cannot be installed from here (go to the market), 2 installable.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isApkCanInstall(activity: Activity?, path: String?): Int {
        val ctx = activity ?: App.INSTANCE
        if (path.isNullOrEmpty() || !File(path).exists()) return 0
        return try {
            val info = ctx.packageManager.getPackageArchiveInfo(path, 0) ?: return 0
            if (info.packageName != ctx.packageName) return 0
            val code = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode.toInt() else info.versionCode
            if (code <= getVersionCode()) return 0
            if (Build.VERSION.SDK_INT >= 26 && !ctx.packageManager.canRequestPackageInstalls()) 1 else 2
        } catch (e: Throwable) {
            e.printStackTrace()
            0
        }
    }

    /** Opens a downloaded file with the app registered for its type (installs an apk). */
    @JvmStatic
    fun openFile(context: Context?, path: String?) {
        if (path.isNullOrEmpty()) return
        val ctx = context ?: App.INSTANCE
        val file = File(path)
        if (!file.exists()) return
        val ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).lowercase(Locale.ROOT)
        val mime = if (ext == "apk") "application/vnd.android.package-archive"
        else MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "*/*"
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(getFileUri(file), mime)
            ctx.startActivity(intent)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    //==============================界面==============================

    /**
     * True for a click that follows the previous one too fast and should be ignored; otherwise
     * the view is also disabled briefly.
     */
    @JvmStatic
    fun noMultiClick(view: View?): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastClickTime in 0 until MULTI_CLICK_INTERVAL) return true
        lastClickTime = now
        view?.noMultiClick()
        return false
    }

    @JvmStatic
    fun showSoftInput(context: Context?) {
        val imm = (context ?: return).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
        val focus = (context as? Activity)?.currentFocus
        @Suppress("DEPRECATION")
        if (focus != null) imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT)
        else imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    @JvmStatic
    fun hideSoftInput(activity: Activity?) {
        val act = activity ?: return
        val imm = act.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
        val view = act.currentFocus ?: act.window?.decorView ?: return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    //==============================业务==============================

    /** Parses a body that should be a JSON object: null when it is empty or not one. */
    fun parseObjectOrNull(json: String?): JSONObject? = try {
        JSON.parseObject(json)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

    /**
     * Parses a response body ({status, msg/message, isenc, data, ...}) into a ResultBean. An
     * encrypted data ("isenc" >= 1) is decrypted; data is kept as JSON text. Null when the body is
     * not JSON.
     */
    @JvmStatic
    fun getResultBean(obj: Any?): ResultBean? {
        val json = obj?.toString()
        if (json.isNullOrEmpty()) return null
        return try {
            val jobj = JSON.parseObject(json) ?: return null
            val isenc = if (jobj.containsKey("isenc")) jobj.getIntValue("isenc") else 0
            var data: String? = jobj.getString("data")
            if (isenc >= 1 && !TextUtils.isEmpty(data)) {
                data = JNISecurity.jDec(data!!.replace("arsadata", ""))
            }
            ResultBean(
                status = if (jobj.containsKey("status")) jobj.getIntValue("status") else -1,
                msg = jobj.getString("msg") ?: jobj.getString("message") ?: "",
                data = data,
                servicetime = jobj.getLong("servicetime") ?: 0,
                server_time = jobj.getLong("server_time") ?: 0,
                advertiser = jobj.getString("advertiser") ?: "",
                message = jobj.getString("message") ?: jobj.getString("msg") ?: ""
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The user of a getuserinfobytoken response, or null unless its status is 0.
     */
    @JvmStatic
    fun parseUserBean(obj: Any?): UserBean? {
        val result = getResultBean(obj) ?: return null
        if (result.status != 0 || result.data.isNullOrEmpty()) return null
        return KODE.GSONA.fromJson(result.data, UserBean::class.java)
    }

    /**
     * The login expired: forget the stored user and go to the login screen, closing the others.
     */
    @JvmStatic
    fun exitResetJumpLogin() {
        App.handler.post {
            try {
                KODE.DBA.userMapDao().insertMapBean(MapBean("user", ""))
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            App.INSTANCE.dataUserBean.value = null
            try {
                val intent = Intent(App.INSTANCE, LoginActionActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                App.INSTANCE.startActivity(intent)
                App.INSTANCE.appCallBack.clearLoginOrAllActivity(false)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /** A chapter as a new download item (comic id and name are set by the caller). */
    @JvmStatic
    fun chapterToDownloadBean(bean: ChapterBean): DownLoadItemBean {
        return DownLoadItemBean(
            chapter_id = bean.chapter_id ?: "",
            chapter_name = bean.chapter_name ?: bean.chapter_title ?: "",
            comic_cover = bean.chapter_cover ?: "",
            download_time = System.currentTimeMillis(),
            sum = bean.chapter_img_num,
            appVersion = getVersion(),
            chapter_other_id = bean.chapter_urlid ?: "",
            download_id = bean.ordernum, // DownLoadService queues a comic's items keyed by download_id
            itemBean = bean
        )
    }

    /** Whether the current user already signed in today (recorded by refreshSignToday). */
    @JvmStatic
    fun signToday(context: Context?): Boolean {
        return PreferenceUtil.getString(signKey(), "", context) == today()
    }

    @JvmStatic
    fun refreshSignToday(context: Context?) {
        PreferenceUtil.putString(signKey(), today(), context)
    }

    private fun signKey(): String = "SIGN_TODAY_" + (App.INSTANCE.getUserInfo()?.uid ?: "")

    private fun today(): String = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())

    /**
     * Whether a comic-detail ad is meant for comicId: an ad with no comic ids (comic_ids empty,
     * comic_id 0) is for every comic; otherwise comicId must be comic_id or in the comma
     * separated comic_ids.
     */
    @JvmStatic
    fun isShowDetailAd(comic_ids: String?, comic_id: Long, comicId: String?): Boolean {
        val ids = comic_ids?.split(',', '，', ';', ' ')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()
        if (ids.isEmpty() && comic_id <= 0L) return true
        if (comicId.isNullOrEmpty()) return false
        return ids.contains(comicId) || comic_id.toString() == comicId
    }
}
