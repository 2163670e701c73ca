/*
 * Shows a web page in a swipe-back activity and decides, through pageFilter, whether a URL loads
 * in the view or is handled elsewhere. pageFilter applies the server-supplied rewrite rules from
 * Api.url_rewrite. It then lets an http URL load, hands other non-app URLs to an installed app, or
 * passes app-scheme URLs to gotoOtherPage, which shares, returns user info, downloads, or opens
 * apps or the browser. jsMap holds the page's JavaScript callback names keyed by action: the share
 * and getuser paths write it, and advCallback reads it. The chrome client tracks fullscreen video
 * through xCustomView and file uploads through two pending ValueCallback fields, which
 * onActivityResult answers and clears. initView installs both clients, then initWebView and
 * initWebViewData read the intent extras and load the first URL.
 */
package com.daltavex.allfree.ui.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import androidx.collection.ArrayMap
import com.alibaba.fastjson.JSON
import com.canyinghao.canrefresh.CanRefreshLayout
import com.canyinghao.canshare.model.ShareContent
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.openWeb
import com.daltavex.allfree.ext.putObjectExt
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.utils.WebJumpHelper
import com.daltavex.allfree.utils.urlrewrite.RuleBean
import com.daltavex.allfree.view.dialog.DownLoadDialog
import com.daltavex.allfree.view.dialog.WebMoreDialog
import com.daltavex.allfree.view.webview.NewWebView
import com.socks.library.KLog
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_webview.*
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class WebActivity:SwipeBackActivity(){
    /**
     * URL taken from the URL extra; initWebViewData loads it once, without passing it through
     * pageFilter.
     */
    private var gotoUrl:String?=null
    private var title:String?=null
    /**
     * Set when the intent has a "comic" extra. It enables load-more, hides the source label and
     * makes back leave the activity without walking the web history.
     */
    private var isComic=false
    /**
     * Read from the AGREEMENT extra; when true, initWebViewData hides the more button.
     */
    private var isAgreement=false//是否是使用协议
    override val layoutId: Int
        get() = R.layout.activity_webview

    /**
     * Pending single-Uri upload callback, held until onActivityResult receives
     * FILECHOOSER_RESULTCODE and then cleared, so each request is answered once.
     */
    var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Pending array-of-Uri callback from onShowFileChooser, answered and cleared under
     * FILECHOOSER_RESULTCODE_FOR_ANDROID_5.
     */
    var mUploadMessageForAndroid5: ValueCallback<Array<Uri>>? = null
    /**
     * Callback supplied with the fullscreen video view; onHideCustomView invokes it after removing
     * the view.
     */
    private var xCustomViewCallback: IX5WebChromeClient.CustomViewCallback? = null
    /**
     * The fullscreen video view while it is shown, otherwise null; inCustomView tests it, and
     * onShowCustomView declines a second view while it is set.
     */
    private var xCustomView: View? = null
    /**
     * Kept in a field so that hideCustomView, reached from the back key, can run the same hide
     * logic as the client.
     */
    private var xwebchromeclient: WebChromeClient? = null
    /**
     * Request codes that onActivityResult uses to choose which pending upload callback to answer.
     */
    val FILECHOOSER_RESULTCODE = 1
    val FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2
    /**
     * Action name to page JavaScript function name; each key holds one name, so a newer
     * registration replaces the older one.
     */
    internal val jsMap: MutableMap<String, String> = LinkedHashMap<String, String>()

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Every link followed inside the page passes through pageFilter; returning true stops the
        // view from loading the URL itself. Before filtering, the view is reset and the source
        // label shows the new host.
        can_content_view.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                KLog.e("shouldOverrideUrlLoading start.url is : "+url!!)
                can_content_view.reset()
                setFromText(url)
                // The lambda runs only for an app-scheme share URL and opens the share dialog with
                // the content built from that URL's parameters.
                return pageFilter(url,getContext(),view,jsMap) callback@{
                    WebMoreDialog(getContext(),it).show()
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The loading indicator stays visible from page start until onPageFinished hides
                // it.
                loading.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                loading.visibility = View.GONE
            }
        })
        can_content_view.switchToNightMode()
        xwebchromeclient = object : WebChromeClient() {
            private var xprogressvideo: View? = null

            // 定义视频播放器的株播放视图
            override fun onShowCustomView(view: View?, customViewCallback: IX5WebChromeClient.CustomViewCallback?) { // 全屏播放
                // Entering fullscreen video forces landscape and hides the page.
                // onConfigurationChanged then switches the window to fullscreen.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                can_content_view.visibility = View.INVISIBLE
                // With a custom view already shown, the new one is declined at once through its
                // callback, so at most one fullscreen view is attached.
                if (xCustomView != null) {
                    customViewCallback!!.onCustomViewHidden()
                } else {
                    // video_fullView hosts the player view; the callback is kept so
                    // onHideCustomView can report the removal.
                    video_fullView.addView(view)
                    xCustomView = view
                    xCustomViewCallback = customViewCallback
                    video_fullView.visibility = View.VISIBLE
                }
            }

            override fun onHideCustomView() {
                // Does nothing when no fullscreen view is shown. Otherwise it returns to portrait,
                // removes the view, clears the field before calling back, and makes the page
                // visible again.
                if (xCustomView == null) {
                    return
                }
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

                if (xCustomView != null) {
                    xCustomView!!.visibility = View.GONE
                }
                video_fullView.removeView(xCustomView)
                xCustomView = null
                video_fullView.visibility = View.GONE
                if (xCustomViewCallback != null)
                    xCustomViewCallback!!.onCustomViewHidden()

                can_content_view.visibility = View.VISIBLE
            }

            override fun getVideoLoadingProgressView(): View? { // 视频播放时的进度条
                // The progress view is inflated on first use and reused for every later video.
                if (xprogressvideo == null) {
                    var inflater = LayoutInflater.from(getContext())
                    xprogressvideo = inflater.inflate(R.layout.video_loading_progress, null)
                }
                return xprogressvideo
            }

            override fun onReceivedTitle(webView: WebView?, urlTitle: String?) {
                super.onReceivedTitle(webView, urlTitle)
                // The page's title replaces the title taken from the intent.
                tv_title.text = urlTitle
            }

            override fun onProgressChanged(webView: WebView?, progress: Int) {
                super.onProgressChanged(webView, progress)
            }

            // All three openFileChooser variants feed the single-Uri path; they differ only in the
            // arguments they receive, which are logged or ignored.
            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
                KLog.e("openFileChooser" + acceptType)
                openFileChooserImpl(uploadMsg)
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                KLog.e("openFileChooser")
                openFileChooserImpl(uploadMsg)
            }

            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, AcceptType: String?, capture: String?) {
                KLog.e("openFileChooser")
                openFileChooserImpl(uploadMsg)
            }

            // Returning true tells the view the chooser was taken over, so filePathCallback must
            // be answered later, which onActivityResult does.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?):Boolean {
                KLog.e("onShowFileChooser")
                openFileChooserImplForAndroid5(filePathCallback)
                return true
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                // Logs the message, line and source of each console message, then defers to the
                // default handling.
                KLog.d("onConsoleMessage:" + consoleMessage?.message() + "from line"
                        + consoleMessage?.lineNumber() + "of"
                        + consoleMessage?.sourceId())
                return super.onConsoleMessage(consoleMessage)
            }
        }
        can_content_view.setWebChromeClient(xwebchromeclient)
        // The accessibility step and the database check run before initWebView and
        // initWebViewData, so both come before the first loadUrl.
        disableAccessibility()
        isWebViewCorrupted()
        initWebView()
        initWebViewData()
    }

    private fun openFileChooserImpl(uploadMsg: ValueCallback<Uri>) {
        // Stores the callback, then opens a system chooser limited to openable images; the pick
        // returns through onActivityResult under FILECHOOSER_RESULTCODE.
        mUploadMessage = uploadMsg

        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        startActivityForResult(Intent.createChooser(i, getString(R.string.msg_select_img)), FILECHOOSER_RESULTCODE)

    }

    private fun openFileChooserImplForAndroid5(uploadMsg: ValueCallback<Array<Uri>>?) {
        mUploadMessageForAndroid5 = uploadMsg

        val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentSelectionIntent.type = "image/*"

        // Wraps the content intent in ACTION_CHOOSER with a title, the same chooser that
        // Intent.createChooser builds.
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.msg_select_img))

        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a missing Intent gives null, and the callback is still called with
        // null so the page's file input does not wait forever.
        val result = if (data == null || resultCode != Activity.RESULT_OK) null else data.data
        if (requestCode == FILECHOOSER_RESULTCODE) {
            mUploadMessage?.onReceiveValue(result)
            // Cleared after answering so that a later result cannot answer the same request again.
            mUploadMessage = null
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            // The array path wraps the single Uri in a one-element array; null is passed on as
            // null.
            mUploadMessageForAndroid5?.onReceiveValue(if (result != null) arrayOf(result) else null)
            mUploadMessageForAndroid5 = null
        }
    }


    fun initWebView() {
        // Reads the comic flag, wires the toolbar buttons and sets up the refresh layout for the
        // chosen mode.
        if (intent.hasExtra("comic")) {
            isComic = true
        }

        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The back icon goes through onBackPressed so it walks the web history first; the
                // close icon finishes outright.
                onBackPressed()
            }
        })

        iv_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        // The more button depends on evaluateJavascript, so it is hidden below KitKat instead of
        // wired.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            iv_more.visibility = View.INVISIBLE
        } else {
            iv_more.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Asks the page's getShareConf() for share settings. The dialog always opens:
                    // the defaults come from the view's title and URL and the launcher icon. Each
                    // non-empty field of the returned JSON replaces its default.
                    can_content_view.evaluateJavascript("javascript:getShareConf()", object : ValueCallback<String> {
                        override fun onReceiveValue(it: String?) {//得到js的返回值
                            val content = ShareContent()
                            content.title = can_content_view.title
                            content.mShareImageBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
                            content.content = can_content_view.title
                            content.URL = can_content_view.url
                            content.imageUrl = "https://app.example/static/logo.png"
                            if (!TextUtils.isEmpty(it)) {
                                try {
                                    val jsonObject = JSON.parseObject(it)
                                    val title = jsonObject.getString("title")
                                    val content_str = jsonObject.getString("content")
                                    val image_url = jsonObject.getString("image")
                                    val url = jsonObject.getString("url")
                                    val callback = jsonObject.getString("callback")
                                    if (!TextUtils.isEmpty(title)) {
                                        content.title = title
                                    }

                                    if (!TextUtils.isEmpty(content_str)) {
                                        content.content = content_str

                                    }

                                    if (!TextUtils.isEmpty(image_url)) {
                                        content.imageUrl = image_url
                                    }

                                    if (!TextUtils.isEmpty(url)) {
                                        content.URL = url
                                    }

                                    // The previous "share" callback is dropped first, so a reply
                                    // without a callback leaves none registered rather than an old
                                    // one.
                                    if (jsMap.containsKey("share")) {
                                        jsMap.remove("share")
                                    }

                                    if (!TextUtils.isEmpty(callback)) {
                                        jsMap.put("share", callback)
                                    }
                                } catch (e: Throwable) {
                                    // A reply that does not parse as a JSON object is logged, and
                                    // the defaults are shared.
                                    e.printStackTrace()
                                }

                            }
                            WebMoreDialog(getContext(), content).show()
                        }
                    })
                }
            })
        }

        // Comic mode enables both pull gestures with listeners that only close the indicator.
        // Other pages hide the refresh header and allow pull-to-refresh only while the view
        // reports isSupportScroll.
        if (isComic) {
            refresh.setLoadMoreEnabled(true)
            refresh.setRefreshEnabled(true)
            tv_from.visibility=View.GONE
            setRefreshListener()
        } else {
            refresh.setLoadMoreEnabled(false)
            refresh.setRefreshEnabled(true)
            can_refresh_header.visibility = View.INVISIBLE
            refresh.setRefreshRatio(10f)
            refresh.setFriction(0.8f)
            tv_from.visibility=View.VISIBLE
            can_content_view.setOnNewScrollChangeListener(object : NewWebView.OnScrollChangeListener {
                override fun onScroll() {
                    // Runs on every scroll, so the refresh gesture follows whether the view
                    // currently reports it can scroll.
                    if (can_content_view.isSupportScroll) {
                        refresh.setRefreshEnabled(true)
                    } else {
                        refresh.setRefreshEnabled(false)
                    }
                }

                override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                }

                override fun onClick() {}
            })
        }
    }

    private fun initWebViewData() {
        // Reads the extras in order: title, agreement, URL. The URL is loaded only when non-empty,
        // and a missing title becomes an empty string so the text view never shows null.
        val webIntent = intent
        if (webIntent.hasExtra(TITLE)) {// 获取WebActivity标题
            title = webIntent.getStringExtra(TITLE)
        }
        if (webIntent.hasExtra(WebActivity.AGREEMENT)) {
            isAgreement = webIntent.getBooleanExtra(WebActivity.AGREEMENT, false)
        }
        if (webIntent.hasExtra(URL)) {// 获取WebActivity链接地址
            gotoUrl = webIntent.getStringExtra(URL)
            if (!TextUtils.isEmpty(gotoUrl)) {

                // These three fixed pages get no more button.
                if(gotoUrl== Constants.contactus || gotoUrl== Constants.user_ysxy || gotoUrl== Constants.user_agreement){
                    iv_more.visibility=View.INVISIBLE
                }

                if (can_content_view != null) {
                    // setFromText runs before loadUrl so the source label shows the host
                    // immediately.
                    setFromText(gotoUrl)
                    can_content_view.loadUrl(gotoUrl)
                }
            }
        }

        if (TextUtils.isEmpty(title)) {
            title = ""
        }

        tv_title.text = title
        if(isAgreement){
            iv_more.visibility = View.INVISIBLE
        }
    }

    override fun onDestroy() {
        // Detaches the view from its parent, then stops, disables JavaScript, clears and destroys
        // it. All steps share one try block, so a failure skips the rest, but super.onDestroy
        // still runs.
        try {
            if (can_content_view != null) {
                val parent = can_content_view.parent
                if (parent is ViewGroup) {
                    parent.removeView(can_content_view)
                }
                can_content_view.stopLoading()
                val webSettings = can_content_view.settings
                webSettings.javaScriptEnabled = false
                can_content_view.clearHistory()
                can_content_view.clearView()
                can_content_view.removeAllViews()
                can_content_view.destroy()
            }
            video_fullView.removeAllViews()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back order: comic mode leaves at once; an open fullscreen video is closed; the web
        // history is walked. Only when none of these apply does the activity close.
        try {
            if (isComic) {
                super.onBackPressed()
                return
            }

            if (can_content_view != null) {
                if (inCustomView()) {
                    hideCustomView()
                    return
                }
                if (can_content_view != null && can_content_view.canGoBack()) {
                    can_content_view.goBack()
                    can_content_view.reset()
                    // Rereads the view's title 400 ms after goBack; the update is skipped if the
                    // activity is finishing by then.
                    tv_title.postDelayed(object : Runnable {
                        override fun run() {
                            if (getContext().isFinishing) {
                                return
                            }
                            if (tv_title != null) {
                                tv_title.text = can_content_view.title
                            }
                        }
                    }, 400)

                    // After any in-page back step the close button becomes visible, so the user
                    // can leave in one tap.
                    iv_close.visibility = View.VISIBLE
                    return
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        super.onBackPressed()

    }

    fun inCustomView(): Boolean {
        return xCustomView != null
    }

    fun hideCustomView() {
        // Runs the client's hide logic, then forces portrait even when no custom view was shown.
        if (xwebchromeclient != null) {
            xwebchromeclient!!.onHideCustomView()
        }

        requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onResume() {
        super.onResume()
        try {
            // Resumes the view and its JavaScript timers; errors are logged. onPause does the
            // reverse and ignores errors silently.
            can_content_view.onResume()
            can_content_view.resumeTimers()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    override fun onPause() {
        super.onPause()
        try {
            can_content_view.onPause()
            can_content_view.pauseTimers()
        } catch (e: Throwable) {
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Follows the orientation set by the fullscreen video handlers. Landscape hides the status
        // bar through window flags and, on Lollipop and later, the system UI flag; portrait
        // restores both.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                this.window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                if (Utils.isAtLeastLollipop()) {
                    val decorView = this.window.decorView
                    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
                }
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                this.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                this.window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                if (Utils.isAtLeastLollipop()) {
                    val decorView = this.window.decorView
                    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                }
            }
        }
    }

    fun getWebView(): NewWebView {
        return can_content_view
    }

    fun showBottomNext() {
        ll_comic_next.visibility = View.VISIBLE
    }

    fun hideBottomNext() {
        ll_comic_next.visibility = View.GONE
    }

    fun toggleBottomNext() {
        // Shows the next-chapter bar when it is GONE and hides it otherwise, including when it is
        // INVISIBLE.
        if (ll_comic_next.visibility == View.GONE) {
            showBottomNext()
        } else {
            hideBottomNext()
        }
    }

    fun setRefreshListener() {

        // Both listeners only end their indicator after 200 ms; no content is reloaded.
        refresh.setOnRefreshListener(object : CanRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refresh.postDelayed(object : Runnable {
                    override fun run() {
                        refresh.refreshComplete()
                    }
                }, 200)
            }
        })

        refresh.setOnLoadMoreListener(object : CanRefreshLayout.OnLoadMoreListener {
            override fun onLoadMore() {
                refresh.postDelayed(object : Runnable {
                    override fun run() {
                        refresh.loadMoreComplete()
                    }
                }, 200)
            }
        })
    }

    fun reload() {
        can_content_view.reload()
    }

    internal fun setFromText(url: String?) {
        try {
            if (!TextUtils.isEmpty(url)) {
                if (url!!.startsWith("http")) {
                    val info = WebActivity.parseUrl(url)
                    val host = info["host"]
                    if (!TextUtils.isEmpty(host)) {
                        val tmp = host!!.replace("https://", "").replace("http://", "")
                        val arr = tmp.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        tv_from.text = getString(R.string.web_from_hint,arr[0])
                    }
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }

    }

    /**
     * 禁用辅助功能（无障碍）
     */
    private fun disableAccessibility() {
        try {
            // Only on API 17, and only while accessibility is enabled: reflectively calls the
            // manager's declared setState with 0. Any failure is ignored.
            if (Build.VERSION.SDK_INT == 17) {
                val manager = getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
                if (!manager.isEnabled) {
                    return
                }
                val c = manager.javaClass
                val cs = arrayOf<Class<*>>(Integer.TYPE)
                val declaredMethod = c.getDeclaredMethod("setState", *cs)
                declaredMethod.isAccessible = true
                declaredMethod.invoke(manager, 0)
            }
        } catch (e: Throwable) {
        }

    }

    /**
     * Webview 数据库损坏时删除并重建
     */
    private fun isWebViewCorrupted(): Boolean {

        // Only on API 14 and 15: if opening webview.db throws, the database is deleted and
        // recreated. The result is true only if the recreation also throws; initView does not read
        // it.
        var isDbCorrupted = false

        try {
            if (Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15) {

                try {
                    getContext().openOrCreateDatabase(WEBVIEW_DATABASE_FILE, Context.MODE_PRIVATE, null)
                } catch (e: Throwable) {
                    getContext().deleteDatabase(WEBVIEW_DATABASE_FILE)
                    getContext().openOrCreateDatabase(WEBVIEW_DATABASE_FILE, Context.MODE_PRIVATE, null)
                }

            }
        } catch (e: Throwable) {
            isDbCorrupted = true
        }

        return isDbCorrupted
    }

    fun advCallback() {
        // Calls the page's registered "advertise" function with no arguments through a javascript:
        // URL; nothing happens when no name is stored.
        if (jsMap.containsKey("advertise")) {
            val func = jsMap["advertise"]
            if (!TextUtils.isEmpty(func)) {
                can_content_view.loadUrl("javascript:$func()")
            }
        }
    }

    companion object {
        const val TAG = "WebActivity"

        /**
         * Intent extra keys; COMIC has the same value as the literal tested in initWebView.
         */
        const val URL = "url"
        const val TITLE = "title"
        const val AGREEMENT = "agreement"
        const val COMIC = "comic"
        const val WEBVIEW_DATABASE_FILE = "webview.db"
        /**
         * Appended to filesDir to form one of the cache directories that clearWebViewCache
         * deletes.
         */
        const val APP_CACAHE_DIRNAME = "/webcache"

        fun startActivity(context: Context?, url: String?,flag:Int? = 0) {
            // An empty URL is ignored. If pageFilter handles the URL, no activity starts; here it
            // gets no view, no jsMap and a share callback that does nothing. A flag of 0, the
            // default, adds no intent flags; a null flag also adds none, and any other value
            // replaces the intent's flags.
            if (TextUtils.isEmpty(url)) {
                return
            }

            if (WebActivity.pageFilter(url!!,context,null,null) {}) {
                KLog.e(TAG,"The page redirect,return.")
                return
            }


            if(flag ==0){
                if (context != null) {
                    val bundle = Bundle().putObjectExt(WebActivity.URL, url)
                    val intent = Intent(context, WebActivity::class.java)
                    if (bundle != null) {
                        intent.putExtras(bundle)
                    }
                    context.startActivity(intent)
                }
            }else{
                if (context != null) {
                    val bundle = Bundle().putObjectExt(WebActivity.URL, url)
                    val intent = Intent(context, WebActivity::class.java)
                    if (flag != null) {
                        intent.flags = flag
                    }
                    if (bundle != null) {
                        intent.putExtras(bundle)
                    }
                    context.startActivity(intent)
                }
            }

        }

        /**
         * 检测一个url的可行性
         */
        fun pageFilter(urlPage:String,context: Context?,webView: WebView?,jsMap: MutableMap<String, String>?,callback: (content:ShareContent)->Unit):Boolean{
            // Returns true when the URL was handled outside the web view and must not be loaded,
            // and false when the caller should load it normally.
            var urlPage = urlPage
            KLog.d(TAG,"pageFilter start.")

            if(TextUtils.isEmpty(urlPage)){
                 KLog.e(TAG,"The url input is empty.")
                return false
            }

            val tmp = urlPage
            var isRuleRreaked: Boolean
            var rb: RuleBean
            isRuleRreaked = false
            val url = urlPage
            // Rules apply only to URLs without an app scheme. Each rule is matched against the
            // UTF-8-decoded URL, falling back to the raw URL if decoding fails. The loop stops at
            // the first rule whose result is empty or an app-scheme URL; non-empty ordinary
            // results are passed over.
            if (!isProtocol(url)) {
                val urls = Api.url_rewrite
                if (urls != null) {
                    for (u in urls) {
                        rb = RuleBean(u.from, u.to, if (u.type == "regex") "regex" else "wildcard")
                        rb.initialise()
                        KLog.e(url)
                        var s: String
                        try {
                            s = URLDecoder.decode(url, "UTF-8")
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                            s = url
                        }

                        urlPage = rb.matchesBase(s)
                        KLog.e(urlPage)
                        if (!TextUtils.isEmpty(urlPage) && !isProtocol(urlPage)) {
                            continue
                        }

                        // 匹配结果为空或为协议时采用该结果
                        isRuleRreaked = true
                        break
                    }
                }
            }

            // If no rule stopped the loop, the original URL is restored, so a rule that produces
            // an ordinary URL never changes the outcome.
            if (!isRuleRreaked) {
                urlPage = tmp
            }

            // Outcomes: an empty result gives false. A non-app URL not starting with "http" goes
            // to isValidHttp and gives true. An http URL gives false so the view loads it. An
            // app-scheme URL returns gotoOtherPage's result.
            if (TextUtils.isEmpty(urlPage)) {
                return false
            } else {
                return if (!isProtocol(urlPage)) {
                    if (!urlPage.startsWith("http")) {
                        isValidHttp(context, urlPage)
                        true
                    } else {
                        TextUtils.isEmpty(parseUrl(urlPage)["host"])
                        false
                    }
                } else {
                    gotoOtherPage(urlPage, context, webView, jsMap,url,callback)
                }
            }
        }

        private fun isProtocol(url: String?): Boolean {
            if (TextUtils.isEmpty(url)) {
                return false
            } else {
                return url!!.startsWith("allfreeapp://") || url.startsWith("tcattoonapp://")
            }
        }

        private fun gotoOtherPage(url: String,context: Context?, webView: WebView?,jsMap: MutableMap<String, String>?,oldUrl:String,callback: (content:ShareContent)->Unit):Boolean {
            // Dispatches an app-scheme URL by its host part. Share values are URL-decoded here;
            // other hosts use the raw parameters. oldUrl is the URL before rewriting and is what
            // the download dialog and the browser receive.
            try {
                val info = WebActivity.parseUrl(url)
                var host: String? = info["host"]
                if (TextUtils.isEmpty(host)) {
                    return false
                } else {
                    try {
                        val items = host!!.split("//")
                        if (items.size >= 2) {
                            host = items[items.size - 1]
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }

                    // "goto" needs a page parameter; the result is whatever
                    // WebJumpHelper.isJumpPage reports for the parsed parameters.
                    if (host == "goto") {
                        return if (info.containsKey("page")) {
                            WebJumpHelper.isJumpPage(context, info)
                        } else {
                            false
                        }
                    } else {
                        var share_title: String?
                        var json: String
                        var share_content: String?
                        var share_image: String?
                        var share_link: String?
                        var callback_method: String
                        var content: ShareContent
                        if (host == "share") {

                            share_title = ""
                            share_content = ""
                            share_link = ""
                            share_image = ""
                            if (info.containsKey("title")) {
                                share_title = info["title"]
                            }

                            if (info.containsKey("link")) {
                                share_link = info["link"]
                            }

                            if (info.containsKey("content")) {
                                share_content = info["content"]
                            }

                            if (info.containsKey("image")) {
                                share_image = info["image"]
                            }

                            if (jsMap!!.containsKey("share")) {
                                jsMap.remove("share")
                            }

                            if (info.containsKey("callback")) {
                                callback_method = info["callback"]!!
                                jsMap.put("share", callback_method)
                            }

                            if (!TextUtils.isEmpty(share_link)) {
                                try {
                                    share_link = URLDecoder.decode(share_link, "utf-8")
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                }

                            }

                            if (!TextUtils.isEmpty(share_image)) {
                                try {
                                    share_image = URLDecoder.decode(share_image, "utf-8")
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                }

                            }

                            if (!TextUtils.isEmpty(share_title)) {
                                try {
                                    share_title = URLDecoder.decode(share_title, "utf-8")
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                }

                            }

                            if (!TextUtils.isEmpty(share_content)) {
                                try {
                                    share_content = URLDecoder.decode(share_content, "utf-8")
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                }

                            }

                            KLog.e(TAG,"share link : " + share_link + "share image : " + share_image + "share title : " + share_title + "share content : " + share_content)
                            content = ShareContent()
                            content.title = share_title
                            content.content = share_content
                            content.URL = share_link
                            content.imageUrl = share_image
                            callback(content)
                            return true

                        }
                        else if (host == "getuser") {
                            // Handled only with both a jsMap and a view. The callback is
                            // registered under "getuser" and called with the user info serialized
                            // to JSON, or with no argument when there is no user. Anything else
                            // returns false.
                            if (jsMap != null && webView!=null) {
                                // Only a plain function name is run as the page's callback.
                                if (info["callback"]?.matches(Regex("[A-Za-z_$][\\w$.]*")) == true) {
                                    callback_method = info["callback"]!!
                                    jsMap.put("getuser", callback_method)
                                    val userInfo = App.INSTANCE.getUserInfo()
                                    if (userInfo != null) {
                                        json = JSON.toJSONString(userInfo)
                                        webView.loadUrl("javascript:$callback_method($json)")
                                        KLog.e("javascript:$callback_method  $json")
                                    } else {
                                        webView.loadUrl("javascript:$callback_method()")
                                    }

                                    return true
                                }
                            }

                            return false
                        }
                        else if (host == "downLoad") {
                            // Uses the given context when it is an Activity, otherwise the top
                            // activity from the app callback. It returns true even when no
                            // activity is found and no dialog opens.
                            var  activity:Activity?=null
                            if(context is Activity){
                                activity=context
                            }else{
                                activity=App.INSTANCE.appCallBack.getTopActivity()
                            }

                            if(activity!=null){
                                DownLoadDialog(activity,oldUrl,0).show()
                            }
                            return true
                        }else if (host == "openApp") {
                            // Starts the launch intent of the package parameter; it returns true
                            // whether or not that parameter is present.
                            if (info.containsKey("package")) {
                                share_link = info["package"]
                                var packageManager=context!!.packageManager
                                context.startActivity(packageManager.getLaunchIntentForPackage(share_link!!))
                            }
                            return true
                        }else if (host == "openBrowser") {
                            // Opens the URL as it was before rewriting, through the openWeb
                            // extension.
                            context?.openWeb(oldUrl)
                            return true
                        } else if (host == "refreshUserInfo") {
                            refreshUserInfo()
                            return true
                        }
                        // Unknown hosts return false; any exception during dispatch is logged and
                        // also returns false.
                        return false
                    }
                }
            } catch (e: Throwable) {
                KLog.e(TAG,"error catch : " + e)
                return false

            }
        }

        private fun refreshUserInfo(){

        }

        private fun isValidHttp(activity: Context?, path: String?): Boolean {
            // Looks for activities that can VIEW the path. If any exist, the first match is
            // started with NEW_TASK, since the context may not be an Activity, and true is
            // returned. A null context, no handler or an error gives false.
            try {
                val packageManager = activity?.getPackageManager()// 获取packagemanager
                val intent = Intent("android.intent.action.VIEW", Uri.parse(path))
                var list: List<ResolveInfo>? = null
                if (packageManager != null) {
                    list = packageManager.queryIntentActivities(intent, 0)
                }
                if (list!=null&&!list.isEmpty()) {// 查询到已安装
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity?.startActivity(intent)
                    return true
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }

            return false
        }

        /**
         * 解析url：?之前的部分存为host，其后的参数按&和=拆分
         *
         * @param url
         * @return
         */
        fun parseUrl(url: String):Map<String, String> {
            KLog.d(TAG,"parseUrl start.")

            val info = ArrayMap<String, String>()
            val list = url.split("?")
            if (list.isEmpty()) {
                return info
            }

            val address = list[0]
            info.put("host", address)
            if (list.size > 1) {// 有参数
                val arg = list[1]
                val args = arg.split("&")
                KLog.e(TAG,"The arg obtained from url is:" + arg)
                var i = 0
                val l = args.size
                while(i < l) {
                    val tmp = args[i].split("=")
                    if (tmp.size == 1) {// 没有值
                        info.put(tmp[0], "")
                    } else if (tmp.size >= 2) {
                        info.put(tmp[0], tmp[1])
                        KLog.e("tmp[1] is :" + tmp[1])
                    }
                    ++i
                }
            }
            return info
        }

        fun deleteFile(file: File) {
            // Deletes depth first: every child of a directory is removed by recursion before the
            // directory itself.
            if (file.exists()) { // 判断文件是否存在
                if (file.isFile) { // 判断是否是文件
                    file.delete() // 删除文件
                } else if (file.isDirectory()) { // 否则如果它是一个目录
                    val files = file.listFiles() // 声明目录下所有的文件
                    for (i in files.indices) { // 遍历目录下所有的文件
                        this.deleteFile(files[i]) // 把每个文件用这个方法进行迭代
                    }
                }
                file.delete() // 删除文件夹
            }
        }

        /**
         * 清除网页缓存
         *
         * @param context
         */
        fun clearWebViewCache(context: Context) {
            // Each of the three steps has its own try block, so a failure in one does not stop the
            // others. The steps clear all cookies, delete the two WebView databases and delete
            // both cache directories.
            try {
                CookieManager.getInstance().removeAllCookie()
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            try {
                context.deleteDatabase(WEBVIEW_DATABASE_FILE)
                context.deleteDatabase("webviewCache.db")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            try {
                // The two cache directories: APP_CACAHE_DIRNAME under filesDir and webviewCache
                // under cacheDir; each is removed only if it exists.
                val oldCacheFile = File(context.filesDir.absolutePath + APP_CACAHE_DIRNAME)
                val newCacheFile = File(context.cacheDir.absolutePath + "/webviewCache")
                if (newCacheFile.exists()) {
                    deleteFile(newCacheFile)
                }

                if (oldCacheFile.exists()) {
                    deleteFile(oldCacheFile)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        }
    }
}
