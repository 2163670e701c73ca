/*
 * Lets the user pick a country dialing code and returns it to the calling screen as the activity
 * result. The code list is fetched over HTTP, and both the cached and the live reply pass through
 * setData. setData parses the reply into mCodeList and computes each entry's pinyin on a thread
 * pool. setCode then sorts the list, groups it by first letter and feeds the main adapter and the
 * letter index. Typing in the search field filters mCodeList into a separate adapter, and tapping
 * an item in either list ends the activity with that entry.
 */
package com.daltavex.allfree.ui.mine

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.canyinghao.canadapter.CanOnItemListener
import com.canyinghao.canokhttp.CanOkHttp
import com.canyinghao.canokhttp.callback.CanSimpleCallBack
import com.canyinghao.canokhttp.threadpool.FutureListener
import com.canyinghao.canokhttp.threadpool.Job
import com.canyinghao.canokhttp.threadpool.ThreadPool
import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter
import com.canyinghao.canrecyclerview.LinearLayoutManagerFix
import com.canyinghao.canrecyclerview.RecyclerViewEmpty
import com.github.promeg.pinyinhelper.Pinyin
import com.daltavex.allfree.R
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.ResultBean
import com.daltavex.allfree.view.areacode.AreaCode
import com.daltavex.allfree.view.areacode.AreaCodeAdapter
import com.daltavex.allfree.view.areacode.AreaCodeDividerDecoration
import com.daltavex.allfree.view.areacode.AreaCodeGroupDecoration
import com.daltavex.allfree.view.areacode.IndexView
import com.daltavex.allfree.view.areacode.TextWatcherImp
import com.daltavex.allfree.view.progress.ProgressLoadingView
import com.daltavex.allfree.view.toolbar.MyToolBar
import com.socks.library.KLog

import java.util.Collections

/**
 * 选择国家区号
 */
class AreaCodeActivity : SwipeBackActivity() {

    /**
     * Main list. Its empty view is loadingView, so the spinner or error stays visible until
     * setCode fills the adapter.
     */
    lateinit var mRecyclerView: RecyclerViewEmpty

    lateinit var indexView: IndexView

    lateinit var toolBar: MyToolBar

    lateinit var et: AppCompatEditText

    //搜索按钮
    lateinit var btnSearch: ImageView

    /**
     * Dimming layer shown while the search field has focus; tapping it closes the keyboard and
     * drops focus.
     */
    lateinit var viewAlpha: View

    lateinit var recyclerSearch: RecyclerViewEmpty
    /**
     * Empty view of the main list: a spinner while loading, and the network error with a retry
     * button after a failure.
     */
    lateinit var loadingView: ProgressLoadingView
    //搜索结果的loading
    lateinit var loadingViewSearch: ProgressLoadingView
    /**
     * Attached to mRecyclerView in initView; its height is used as the top margin of the dimming
     * layer and the search list.
     */
    lateinit var header: CanRecyclerViewHeaderFooter
    override val layoutId: Int get() {
        return R.layout.activity_area_code
    }

    /**
     * Binds the views, sets up the decorations and both adapters, starts the fetch and only then
     * calls initListener, which needs the adapters already assigned.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        mRecyclerView = findViewById(R.id.recycler_view)
        indexView = findViewById(R.id.index_view)
        toolBar = findViewById(R.id.tool_bar)
        et = findViewById(R.id.appcompat_et)
        btnSearch = findViewById(R.id.btn_search)
        viewAlpha = findViewById(R.id.view_alpha)
        recyclerSearch = findViewById(R.id.recycler_search)
        loadingView = findViewById(R.id.loading_view)
        loadingViewSearch = findViewById(R.id.loading_view_search)
        header = findViewById(R.id.recycler_view_header)



        toolBar.setTextCenter(R.string.select_area)

        val layoutManager = LinearLayoutManagerFix(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        mRecyclerView.layoutManager = layoutManager

        recyclerSearch.layoutManager = LinearLayoutManagerFix(this)

        // dp values are converted to pixels for the group-header decoration, which also receives
        // indexView.
        val leftPadding = dp2px(this, 17)
        val hrPadding = dp2px(this, 10)
        val textBg = resources.getColor(R.color.colorBlack)
        val topPadding = dp2px(this, 10)
        val textColor = resources.getColor(R.color.colorBlack6Alpha6)
        val alregionDecoration =
            AreaCodeGroupDecoration(leftPadding, hrPadding, textBg, topPadding, textColor, indexView)


        mRecyclerView.addItemDecoration(alregionDecoration)

        val bgColor = ContextCompat.getColor(this, R.color.colorBg)
        val dividerDecoration =
            AreaCodeDividerDecoration(ColorDrawable(bgColor), 24, 24)


        mRecyclerView.addItemDecoration(dividerDecoration)

        viewAlpha.visibility = View.GONE
        recyclerSearch.visibility = View.GONE


        areaCodeAdapter = AreaCodeAdapter(mRecyclerView)

        searchAdapter = AreaCodeAdapter(mRecyclerView)

        // The empty view must be set before the adapter so the spinner shows while the adapter has
        // no data.
        mRecyclerView.setEmptyView(loadingView)
        mRecyclerView.adapter = areaCodeAdapter
        loadingView.setProgress(true, false, "")

        recyclerSearch.adapter = searchAdapter
        loadingViewSearch.visibility = View.GONE

        header.attachTo(mRecyclerView, true)

        getAreaCodeList()

        et.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                //上边距对齐头部底部
                var layoutParams = (viewAlpha.layoutParams as FrameLayout.LayoutParams)
                // The margin is read again on every focus change, since the header's height is
                // only known once layout has run.
                layoutParams.topMargin = header.height
                viewAlpha.layoutParams = layoutParams

                layoutParams = (recyclerSearch.layoutParams as FrameLayout.LayoutParams)
                layoutParams.topMargin = header.height
                recyclerSearch.layoutParams = layoutParams

                if (hasFocus) {
                    viewAlpha.visibility = View.VISIBLE
                } else {
                    viewAlpha.visibility = View.GONE
                }

            }

        }
        //透明图层
        viewAlpha.setOnClickListener(object : View.OnClickListener {
            // Hides the keyboard and clears focus, which also fires the focus listener above, then
            // hides the layer.
            override fun onClick(v: View) {
                hideKeyBoard(et)
                et.clearFocus()
                viewAlpha.visibility = View.GONE
            }

        })

        et.addTextChangedListener(object : TextWatcherImp() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // An empty query hides the results and the no-data message, showing the full list
                // again.
                if (TextUtils.isEmpty(s)) {
                    recyclerSearch.visibility = View.GONE
                    loadingViewSearch.visibility = View.GONE
                } else {
                    recyclerSearch.visibility = View.VISIBLE

                    val list = mutableListOf<AreaCode>()

                    // An entry matches if its CountryName or IsoCode contains the query, its
                    // pinYin contains the query ignoring case, or its CountryCode equals the query
                    // exactly. Typing "zh" matches the added China entry through "ZHONGGUO".
                    // Before the list has loaded, mCodeList is null and every query gives an empty
                    // result.
                    mCodeList?.let { codes ->
                        if (!codes.isEmpty()) {
                            for (code in codes) {
                                if (code.CountryName.contains(s)
                                    || code.pinYin.toUpperCase().contains(s.toString().toUpperCase())
                                    || code.IsoCode.contains(s)
                                    || code.CountryCode == s.toString()
                                ) {
                                    list.add(code)
                                }
                            }
                        }
                    }
                    searchAdapter?.setList(list)
                    // No matches shows a "no data found" message in the search loading view, with
                    // no retry button.
                    if (list.isEmpty()) {
                        loadingViewSearch.visibility = View.VISIBLE
                        loadingViewSearch.setProgress(false, false, "没有搜索到数据")
                    } else {
                        loadingViewSearch.visibility = View.GONE
                    }


                }
            }
        })

        initListener(null)
    }

    /**
     * Requires areaCodeAdapter and searchAdapter to be set already; each item click returns that
     * adapter's item through finish(AreaCode).
     */
    fun initListener(savedInstanceState: Bundle?) {

        // 列表
        areaCodeAdapter!!.setOnItemListener(object : CanOnItemListener {


            override fun onItemChildClick(view: View, position: Int) {
                Utils.noMultiClick(view)

                val item = areaCodeAdapter!!.getItem(position)


                finish(item)
            }
        })

        // 搜索后列表
        searchAdapter!!.setOnItemListener(object : CanOnItemListener {


            override fun onItemChildClick(view: View, position: Int) {
                Utils.noMultiClick(view)

                val item = searchAdapter!!.getItem(position)

                finish(item)

            }
        })

        // 点击重试
        loadingView.setOnTryAgainOnClickListener(object : View.OnClickListener {

            // Shows the spinner at once, waits 500 ms, then fetches again only if the activity is
            // not finishing.
            override fun onClick(v: View) {
                loadingView.setProgress(true, false, "")


                loadingView.postDelayed(object : Runnable {
                    override fun run() {
                        if (getContext() != null && !getContext().isFinishing()) {
                            getAreaCodeList()
                        }
                    }
                }, 500)


            }

        })
    }

    /* 列表数据 */
    private var areaCodeAdapter: AreaCodeAdapter? = null

    /* 搜索列表数据 */
    private var searchAdapter: AreaCodeAdapter? = null

    /* 区号列表 */
    private var mCodeList: ArrayList<AreaCode>? = null

    /* 索引列表 */
    private var mIndexList: ArrayList<String>? = null

    /**
     * 选择索引->滚动到指定区域号
     */
    private fun selectedIndex(index: String?) {
        // Finds the first entry whose groupName equals the chosen letter. After setCode's sort
        // this is the group's first item, and offset 0 scrolls it to the top. A letter with no
        // entries leaves the list where it is.
        var i = -1
        val size = mCodeList!!.size
        for (position in 0 until size) {
            if (mCodeList!!.get(position).groupName == index) {
                i = position
                break
            }
        }
        if (-1 == i) {
            return
        }
        try {
            val layoutManager = mRecyclerView.getLayoutManager() as LinearLayoutManager?
            layoutManager?.scrollToPositionWithOffset(i, 0)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    /**
     * A GET tagged with the activity. onCache and onResponse both call setData, so setData can run
     * twice for one request; each successful parse replaces mCodeList with a new list.
     */
    fun getAreaCodeList() {
        CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("getsmsconfig"))
            .get()
            .setCacheType(1)
            .setTag(getContext())
            .setCallBack(object : CanSimpleCallBack() {
                override fun onResponse(result: Any) {
                    setData(result)
                }

                override fun onCache(result: Any) {
                    setData(result)
                }

                // On failure the retry button is shown, unless the activity is already finishing.
                override fun onFailure(type: Int, code: Int, e: String) {
                    super.onFailure(type, code, e)

                    if (getContext() != null && !getContext().isFinishing()) {
                        loadingView.setProgress(false, true, R.string.msg_network_error)
                    }

                }
            })
    }

    private fun setData(result: Any) {

        if (getContext() != null && !getContext().isFinishing()) {


            // A reply that fails to parse becomes null and falls through to the error check below.
            val resultBean = try {
                JSON.parseObject(result.toString(), ResultBean::class.java)
            } catch (e: Exception) {
                null
            }


            if (resultBean != null) {
                // Only status 0 is read as success. If the data array is empty or null, mCodeList
                // keeps its earlier value, for example the list from the cache.
                if (resultBean.status == 0) {
                    try {
                        KLog.e(resultBean.data)
                        val list = JSON.parseArray(
                            resultBean.data,
                            AreaCode::class.java
                        )
                        if (list != null && !list.isEmpty()) {
                            mCodeList = ArrayList()
                            mCodeList!!.addAll(list)

                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }

                }
            }

            // setCode runs only for a non-empty list. Without one, the loading view shows the
            // error with a retry option.
            if (mCodeList.isNullOrEmpty()) {
                loadingView.setProgress(false, true, R.string.msg_network_error)
            }
            mCodeList?.let { codes ->
                if (!codes.isEmpty()) {
                    // Pinyin conversion runs on the thread pool. run() reads the mCodeList field
                    // when it executes, and the listener then calls setCode.
                    ThreadPool.getInstance().submit(object : Job<Any> {

                        override fun run(): Void? {
                            for (code in mCodeList!!) {
                                // The empty separator joins the syllables, so a two-character name
                                // gives one run of letters such as "ZHONGGUO".
                                code.pinYin = Pinyin.toPinyin(code.CountryName, "")
                            }
                            return null
                        }

                    }, object : FutureListener<Any> {

                        override fun onFutureDone(future: Any?) {
                            setCode()

                        }

                    })

                }
            }
        }
    }

    /**
     * Builds the grouped view of mCodeList. It adds the China entry if missing, sorts by pinYin,
     * and sets groupName to the first letter of pinYin. The first item of each run of equal
     * letters gets isTop and adds its letter to mIndexList. For sorted pinyins "AB", "AC", "BA",
     * the index is [A, B] and items 0 and 2 get isTop.
     */
    private fun setCode() {
        loadingView.setProgress(false, false, "")
        val code = AreaCode()
        code.IsoCode = "86"
        code.CountryCode = ""
        code.CountryName = "中国"
        code.pinYin = "ZHONGGUO"
        // none is true only when the list exists and has no entry with both this IsoCode and this
        // name, so a repeated setCode adds the entry once.
        if (mCodeList?.none { it.IsoCode == code.IsoCode && it.CountryName == code.CountryName } == true) {
            mCodeList?.add(code)
        }
        // Plain string order on pinYin, so groups follow the alphabet and the index letters come
        // out in that order.
        mCodeList?.let { codes ->
            Collections.sort(
                codes,
                Comparator<AreaCode> { code1, code2 -> code1.pinYin.compareTo(code2.pinYin) })
        }
        this.mIndexList = ArrayList()
        run {
            var lastGroup: String? = null
            val size = mCodeList!!.size
            for (i in 0 until size) {
                val pinYin = mCodeList!![i].pinYin
                val group = pinYin?.substring(0, 1)
                mCodeList!![i].groupName = group

                // lastGroup starts as null, so the first item always opens a group.
                if (!TextUtils.equals(group, lastGroup)) {
                    mIndexList?.add(group!!)
                    mCodeList!![i].isTop = true

                }
                lastGroup = group

            }
        }
        // The index letters and the main list are set together; the letter listener is only
        // registered here, once mCodeList exists for selectedIndex.
        indexView.setIndexList(mIndexList)
        areaCodeAdapter!!.setList(mCodeList)
        indexView.setOnSelectedListener(object : IndexView.OnSelectedListener {
            override fun onSelected(index: String) {
                selectedIndex(index)
            }
        })

    }

    /**
     * Back closes the search results first, then the focus overlay, and only leaves the screen
     * when neither is showing. The value 0 is View.VISIBLE.
     */
    override fun onBackPressed() {
        try {
            if (recyclerSearch.getVisibility() == 0) {
                recyclerSearch.setVisibility(View.GONE)
                loadingViewSearch.visibility = View.GONE
                return
            }
            if (viewAlpha.getVisibility() == 0) {
                et.clearFocus()
                viewAlpha.visibility = View.GONE
                return
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        super.onBackPressed()
    }

    /**
     * Returns the chosen entry under the "intent_bean" extra with RESULT_OK and closes the screen.
     */
    private fun finish(areaCode: AreaCode) {

        val intent = Intent()
        intent.putExtra("intent_bean", areaCode)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
