/*
 * Extends the Tencent smtt WebView with preset settings, download hand-off and touch tracking
 * reported to one optional listener. On construction it reads the touch slop and enables
 * JavaScript, DOM storage, zoom without on-screen controls, wide viewport, an app cache and a user
 * agent tagged with the app version. Link downloads are queued through the app's download manager.
 * dispatchTouchEvent compares up and move positions with the last down position to report taps and
 * vertical drags, while onScrollChanged forwards scrolls and, with a delayed runnable, settles
 * once per reset whether the page actually scrolls.
 */
package com.daltavex.allfree.view.webview

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

import com.daltavex.allfree.App
import com.daltavex.allfree.ext.getVersionName
import com.canyinghao.canokhttp.queue.DownloadManager
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

class NewWebView : WebView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Position of the last ACTION_DOWN, the origin for the tap and drag distances in
     * dispatchTouchEvent.
     */
    private var startY = 0f

    private val mTouchSlop: Int

    private var startX: Float = 0.toFloat()
    private var mOnScrollChangeListener: OnScrollChangeListener? = null

    /**
     * isInit marks that the scroll check is settled and isSupportScroll holds its result, true
     * only when onScrollChanged fired first; reset() clears both.
     */
    var isSupportScroll = false
    internal var isInit = false
    /**
     * Posted after a vertical drag; if it runs before any scroll callback, the check ends with
     * isSupportScroll still false.
     */
    private val runnable = Runnable {
        isInit = true
    }


    init {
        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop
        initSetting()
    }

    fun initSetting() {
        isFocusable = true
        isFocusableInTouchMode = true
        isSaveEnabled = true


        // Only the URL is used; failures while building or enqueuing the request are printed and
        // dropped, and nothing is queued when the app returns no download manager.
        setDownloadListener { s, _, _, _, _ ->
            try {
                val request = DownloadManager.Request(s,"")
                App.INSTANCE.getDownloadManager()?.enqueue(request,null)
            }catch (t:Throwable){
                t.printStackTrace()
            }
        }


        val webSettings = settings

        // Appends to the existing user agent rather than replacing it, adding a marker and the app
        // version name.
        webSettings.userAgentString = webSettings.userAgentString+ " qmmh_android,"+App.INSTANCE.getVersionName()

        webSettings.cacheMode = WebSettings.LOAD_DEFAULT;

        //禁止访问文件
        webSettings.allowFileAccess = false;
        //设置支持javascript
        webSettings.javaScriptEnabled = true;

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);


        if (Build.VERSION.SDK_INT < 18) {
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }

        webSettings.setDatabaseEnabled(true);

        setMixedContentAllowed(webSettings, true)
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);
        webSettings.setAppCacheEnabled(true)

        // 800 * 1024 * 1024 = 838,860,800 bytes; the L suffix keeps the product a Long.
        webSettings.setAppCacheMaxSize(800L * 1024 * 1024)
    }

    protected fun setMixedContentAllowed(webSettings: WebSettings, allowed: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 1: 禁止混合内容, 2: 兼容模式(仅允许图片等被动混合内容, 不加载脚本)
            webSettings.setMixedContentMode(if (!allowed) 1 else 2)
        }
    }

    override fun scrollBy(x: Int, y: Int) {
        super.scrollBy(x, y)
    }

    override fun scrollTo(x: Int, y: Int) {
        super.scrollTo(x, y)
    }

    fun reset() {
        isInit = false
        isSupportScroll = false
    }

    /**
     * The first scroll callback after a reset settles the check as scrollable; later ones only
     * forward positions to the listener.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)

        if (!isInit) {
            isSupportScroll = true
            isInit = true
        }

        if (null != mOnScrollChangeListener) {
            mOnScrollChangeListener!!.onScrollChanged(l, t, oldl, oldt)
        }
    }

    /**
     * Observes the gesture without consuming it: the super call at the end still dispatches every
     * event.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                startY = event.y
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val endY = event.y
                val endX = event.x
                val disX = endX - startX
                val disY = endY - startY
                // Example: with a 16 px slop, lifting 3 px right and 4 px down from the down point
                // counts as a tap; ACTION_CANCEL is treated the same way.
                if (Math.abs(disX) < mTouchSlop && Math.abs(disY) < mTouchSlop) {
                    if (null != mOnScrollChangeListener) {
                        mOnScrollChangeListener!!.onClick()
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val endY = event.y
                val endX = event.x
                val disX = endX - startX
                val disY = endY - startY
                // A vertical drag needs the vertical distance to reach the slop and exceed the
                // horizontal one, e.g. 30 px down and 5 px across; it is reported on every such
                // move, not once per gesture.
                if (Math.abs(disY) >= mTouchSlop && Math.abs(disY) > Math.abs(disX)) {
                    if (null != mOnScrollChangeListener) {
                        mOnScrollChangeListener!!.onScroll()
                        if (!isInit) {
                            // Each qualifying move restarts the one-second timer, so the check
                            // settles 1 s after the last vertical drag unless a scroll callback
                            // settles it first; nothing is posted without a listener.
                            removeCallbacks(runnable)
                            postDelayed(runnable, 1000)
                        }
                    }
                }
            }
        }

        return super.dispatchTouchEvent(event)
    }


    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setOnNewScrollChangeListener(onOnNewScrollChangeListener: OnScrollChangeListener) {
        this.mOnScrollChangeListener = onOnNewScrollChangeListener
    }

    interface OnScrollChangeListener {
        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)

        fun onClick()

        fun onScroll()
    }


}
