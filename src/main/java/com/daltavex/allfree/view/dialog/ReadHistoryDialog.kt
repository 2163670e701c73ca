/*
 * A dialog slides down from the top of the screen and lists the user's reading history in a
 * stacked RecyclerView. The init block sets up a transparent, full-width window and shows the
 * loading view. It then binds the adapter, observes the shared App.INSTANCE.historyBean LiveData
 * and calls initData. initData starts one coroutine that reads the local database and one that
 * fetches server records, and both write into that same LiveData, so the last write decides which
 * list is shown. Tapping an item scrolls to it, dismisses the dialog and reports the position and
 * the adapter's list through OnCallBack.
 */
package com.daltavex.allfree.view.dialog

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSON
import com.canyinghao.candialog.CanAppCompatDialog
import com.canyinghao.canokhttp.CanOkHttp
import com.daltavex.JNISecurity
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.getStatusBarHeight
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.CollectionAndHistoryBean
import com.daltavex.allfree.model.HistoryBean
import com.daltavex.allfree.ui.adapter.ReadHistoryDialogAdapter
import com.daltavex.allfree.view.other.StackLayoutManagerUp
import com.socks.library.KLog
import kotlinx.android.synthetic.main.dialog_read_history.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * act must be a BaseActivity, because the init block casts it to one to observe history and that
 * cast throws for any other Activity.
 */
class ReadHistoryDialog constructor(val act: Activity, callBack: OnCallBack?) : CanAppCompatDialog(act, R.style.readHistoryDialog), ReadHistoryDialogAdapter.OnItemClickListener {
    private var mCallBack: OnCallBack? = null
    private var adapter: ReadHistoryDialogAdapter? = null

    /**
     * Only does anything when the layout manager is a StackLayoutManagerUp, and any exception
     * thrown while scrolling, dismissing or calling back is swallowed.
     */
    override fun onClick(position: Int, bean: HistoryBean) {
        try {
            can_content_view.layoutManager?.apply {
                if (this is StackLayoutManagerUp) {
                    this.smoothScrollToPosition(position)
                    dismiss()
                    if (mCallBack != null) {
                        // The list passed back is whatever the adapter holds, which is at most the
                        // first 50 entries set by the observer.
                        mCallBack?.onResult(position, adapter?.list)
                    }
                }
            }
        } catch (e: Throwable) {
        }
    }

    init {
        // Android requires this call before setContentView, which is why it comes first in the
        // init block.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = window
        window?.apply {
            setGravity(Gravity.TOP)
            decorView.setPadding(0, 0, 0, 0)
            setBackgroundDrawableResource(R.color.colorTransparent)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The window is laid out behind the status bar, so view_top is later sized to the
                // status bar height to push the content below it.
                getDecorView().systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = Color.TRANSPARENT
                navigationBarColor = Color.TRANSPARENT
                setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL)
            }
            val params: WindowManager.LayoutParams? = attributes
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            params?.height = WindowManager.LayoutParams.WRAP_CONTENT
            params?.windowAnimations = R.style.DialogTopAnimation
            attributes = params
        }
        mCallBack = callBack
        setContentView(R.layout.dialog_read_history)
        if (Utils.isAtLeastLollipop()) {
            view_top.layoutParams.height = getStatusBarHeight(act)
        }
        loadingView.visibility = View.VISIBLE
        loadingView.setProgress(true, false, "")
        // Retry shows the progress state again and reloads after a 500 ms delay.
        loadingView.setOnTryAgainOnClickListener {
            loadingView.setProgress(true, false, "")
            loadingView.postDelayed({
                if (act != null) {
                    initData()
                }
            }, 500)
        }
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        can_content_view.layoutManager = StackLayoutManagerUp(context, 0)
        adapter = ReadHistoryDialogAdapter(can_content_view).apply {
            onClickListener = this@ReadHistoryDialog
        }
        can_content_view.adapter = adapter

        // The observer is tied to the activity's lifecycle, not the dialog's, so it stays
        // registered while the activity is alive even after dismiss.
        App.INSTANCE.historyBean.observe(act as BaseActivity, Observer {
            if (it.isNullOrEmpty().not()) {
                var list = it as MutableList<HistoryBean>
                // With 80 entries, subList(0, 50) keeps indices 0 to 49 as a view over the
                // original list, and a list of 50 or fewer is passed through unchanged.
                if (list.size > 50) {
                    list = it.subList(0, 50)
                }
                adapter?.setList(list)

                loadingView.visibility = View.GONE
                loadingView.setProgress(false, false, "")
            } else {
                loadingView.setProgress(false, false, "")
                loadingView.visibility = View.VISIBLE
                loadingView.setReadHistoryEmptyPic()
            }
        })
        initData()
    }


    /**
     * Both loads run asynchronously, so the order of these calls does not fix which result lands
     * first.
     */
    fun initData() {
        getDataList()
        getLocalHistory() {
            App.INSTANCE.historyBean.value = it as MutableList<HistoryBean>
        }
    }

    /**
     * The DAO query runs on the IO dispatcher and the callback is moved to Main, because
     * LiveData.value may only be set on the main thread.
     */
    private fun getLocalHistory(callback: ((List<HistoryBean>) -> Unit)) {
        GlobalScope.launch {
            val list = withContext(Dispatchers.IO) {
                KODE.DBA.historyDao().loadAll()
            }
            withContext(Dispatchers.Main) {//这里的代码块会在主线程处理
                callback(list)
            }
        }
    }

    private fun getDataList() {

        GlobalScope.launch {
            val response = getApiList()
            withContext(Dispatchers.Main) {
                if (null != response) {
                    if (response.user_read.isNullOrEmpty().not()) {
                        // A null response or an empty user_read leaves the current LiveData value
                        // untouched, so an empty server reply never clears local history.
                        App.INSTANCE.historyBean.value = (response.user_read as MutableList<HistoryBean>?)!!
                    }
                }
            }
        }
    }

    /**
     * Returns null when no user is logged in, when the HTTP status is not 200, or when the body is
     * not a JSON object.
     */
    suspend fun getApiList(): CollectionAndHistoryBean? {
        if (App.INSTANCE.userInfo == null) {
            return null
        }
        val okHttp = CanOkHttp.getInstance()
                .url(Api.getUrlByinterfaceapi("getuserrecord"))
                .addHeader("access-token", App.INSTANCE.userInfo!!.access_token)
                .add("myuid", App.INSTANCE.userInfo!!.uid)
                .add("autologo", "1")
                .post()

        val response = okHttp.doNet()
        if (response.status == 200) {
            val jsonResult = Utils.parseObjectOrNull(response.data) ?: return null
            // A missing isenc or status key becomes -1. A status of -1 fails the check below, so
            // the code falls through to the envelope-only parse.
            val isenc = if (jsonResult.containsKey("isenc")) jsonResult.getIntValue("isenc") else -1
            val status = if (jsonResult.containsKey("status")) jsonResult.getIntValue("status") else -1
            if (status == 0) {
                // An isenc below 1 means the raw body is parsed as is, and any other value means
                // the data field goes through the native decoder.
                if (isenc < 1) {
                    KLog.e("doResult" + CollectionAndHistoryBean::class.java)
                    try {
                        return KODE.GSONA.fromJson(KODE.GSONA.run { response.data }, object : com.google.gson.reflect.TypeToken<CollectionAndHistoryBean>() {}.type)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        return null
                    }
                } else {
                    val enData = jsonResult.getString("data")
                    if (!enData.isNullOrEmpty()) {
                        // Every occurrence of the marker string is removed before decoding. The
                        // decoded text is parsed and put back as data so the whole envelope
                        // deserializes in one pass.
                        val data = JNISecurity.jDec(enData.replace("arsadata", ""))
                        KLog.e(data)
                        jsonResult["data"] = JSON.parse(data)
                        try {
                            return KODE.GSONA.fromJson(KODE.GSONA.run { jsonResult.toJSONString() }, object : com.google.gson.reflect.TypeToken<CollectionAndHistoryBean>() {}.type)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            return null
                        }
                    }
                }
            }
            // Failed or empty payload: parse the envelope without its data
            jsonResult["data"] = null
            try {
                return KODE.GSONA.fromJson(KODE.GSONA.run { jsonResult.toJSONString() }, object : com.google.gson.reflect.TypeToken<CollectionAndHistoryBean>() {}.type)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        return null
    }

    override fun dismiss() {
        super.dismiss()

    }

    interface OnCallBack {
        fun onResult(position: Int, beans: MutableList<HistoryBean>?)
    }
}
