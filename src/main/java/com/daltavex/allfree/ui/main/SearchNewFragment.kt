/*
 * Runs a search screen where typed text, after a short delay, fetches keyword suggestions and a
 * confirmed search fetches results into a grid, alongside a hot list and a stored history of past
 * queries. The view model's LiveData lists feed three adapters, and each observer also toggles the
 * hot block or the empty block. One shared runnable does both kinds of request: text changes post
 * it after 100 ms, and a confirmed search sets isGotoSearch and posts it at once so the next run
 * shows results. Each confirmed query is also saved to an ACache list under "search_history".
 */
package com.daltavex.allfree.ui.main

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.lifecycle.Observer

import com.canyinghao.canokhttp.cache.ACache
import com.canyinghao.canrecyclerview.GridLayoutManagerFix
import com.canyinghao.canrecyclerview.LinearLayoutManagerFix
import com.daltavex.allfree.R
import com.daltavex.allfree.adsdk.toutiao.NewBannerHelper
import com.daltavex.allfree.base.BaseFragment
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.gone
import com.daltavex.allfree.ext.visible
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.OpenAdvBean
import com.daltavex.allfree.ui.adapter.SearchNewHotAdapter
import com.daltavex.allfree.ui.adapter.SearchNewKeyAdapter
import com.daltavex.allfree.ui.adapter.SearchNewResultAdapter
import com.daltavex.allfree.ui.main.bind.searchNewFragViewModel
import com.daltavex.allfree.ui.main.viewmodel.SearchNewFragViewModel
import com.daltavex.allfree.utils.AdvUpHelper
import com.daltavex.allfree.utils.UncheckedUtil
import com.daltavex.allfree.view.other.TagCloudView

import kotlinx.android.synthetic.main.fragment_search.view.*

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class SearchNewFragment(var default_search:String=""): BaseFragment() {
    /**
     * Extends the parent container and adds the searchNewFragViewModel module, which is where the
     * injected viewModel below is resolved from.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(searchNewFragViewModel)
    }

    override val layoutId: Int = R.layout.fragment_search

    private val viewModel by instance<SearchNewFragViewModel>()
    private lateinit var hotAdapter: SearchNewHotAdapter
    private lateinit var keyAdapter: SearchNewKeyAdapter
    private lateinit var resultAdapter: SearchNewResultAdapter
    /**
     * Newest query first, at most 8 entries after startSearch trims it; it is saved back to the
     * cache on every confirmed search and on clear.
     */
    private var history = ArrayList<String>() //搜索历史词
    /**
     * Read and reset by the runnable: true means its next run fetches results, false means it
     * fetches suggestions.
     */
    var isGotoSearch = false
    var bannerHelper: NewBannerHelper? = null


    override fun initView(savedInstanceState: Bundle?) {
        hotAdapter = SearchNewHotAdapter(requireView().recycler_hot)
        requireView().recycler_hot.layoutManager = GridLayoutManagerFix(context,2)
        requireView().recycler_hot.adapter = hotAdapter

        keyAdapter = SearchNewKeyAdapter(requireView().recycler_key, this)
        requireView().recycler_key.layoutManager = LinearLayoutManagerFix(context)
        requireView().recycler_key.adapter = keyAdapter

        resultAdapter = SearchNewResultAdapter(requireView().recycler_key, this)
        requireView().recycler_result.layoutManager = GridLayoutManagerFix(context,3)
        requireView().recycler_result.adapter = resultAdapter

        // A non-empty hot list shows rl_hot and an empty one hides it; the list is always handed
        // to the adapter first.
        viewModel.dataList.observe(this, Observer { it ->
            hotAdapter.setList(it)
            if(Utils.isNotEmpty(it)){
                requireView().rl_hot.visible()
            }else{
                requireView().rl_hot.gone()
            }
        })
        viewModel.searchKeyList.observe(this, Observer {
            keyAdapter.setList(it)
        })
        // An empty result list shows rl_empty, so "no results" is driven only by the data that
        // comes back, not by the request.
        viewModel.searchResultList.observe(this, Observer {
            resultAdapter.setList(it)
            if(Utils.isEmpty(it)){
                requireView().rl_empty.visible()
            }else{
                requireView().rl_empty.gone()
            }
        })

        showKeyBoard(requireView().et_search, 300L)

        getHotSearch()
        setTags()

        // An empty constructor argument falls back to Constants.default_search, and to "" if that
        // is null; the hint then shows this fallback term.
        if (TextUtils.isEmpty(default_search))
            default_search = Constants.default_search ?: ""
        requireView().et_search.hint = default_search

        requireView().et_search.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            val text = v.text.toString().trim { it <= ' ' }
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                // If Enter is pressed on an empty field with a default term, that term is written
                // into the field and searched. The listener still returns false on this path.
                if (TextUtils.isEmpty(text)) {
                    if (!TextUtils.isEmpty(default_search)) {
                        // setText fires afterTextChanged, which queues a 100 ms run; startSearch
                        // then removes that run and posts an immediate one, so only one request
                        // goes out.
                        requireView().et_search.setText(default_search)
                        startSearch(default_search,true)
                    }
                    return@OnEditorActionListener false
                }
                // Returns true only when a non-empty query in an enabled field was searched; other
                // keys and disabled fields fall through to false.
                if (v.isEnabled) {
                    startSearch(text,true)
                    return@OnEditorActionListener true
                }
            }
            false
        })

        requireView().et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val strs = s?.toString()?.trim()
                // Clearing the field hides results, suggestions, the clear icon and the empty
                // view. The runnable is still posted below, but it does nothing on blank text.
                if (TextUtils.isEmpty(strs)) {
                    requireView().ll_search_result.visibility = View.GONE
                    requireView().ll_search_key.visibility = View.GONE
                    requireView().iv_clear.visibility = View.GONE
                    requireView().rl_empty.gone()
                } else {
                    requireView().iv_clear.visibility = View.VISIBLE
                }
                //延时搜索
                requireView().et_search.removeCallbacks(runnable)
                requireView().et_search.postDelayed(runnable,100)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        requireView().tv_clear.setOnClickListener {
            //清理历史搜索记录
            history.clear()
            requireView().tag_history.clear()
            // Stores the now-empty list, so the history stays empty after the screen is reopened.
            KODE.ACACHEA.put("search_history", history)
            requireView().rl_history.gone()
        }

        requireView().iv_clear.setOnClickListener {
            requireView().et_search.setText("")
        }
        addAdv()
    }

    private fun getHotSearch() {
        viewModel.getHotData()
    }

    private fun setTags() {
        // Falls back to null when nothing is cached, and then the tag view and rl_history are left
        // as the layout set them.
        val history_tags: ArrayList<String>? = UncheckedUtil.cast(KODE.ACACHEA.getAsObject("search_history"))//搜索记录
        // Set with or without a stored list: tags a search adds later in this session are tapped too.
        requireView().tag_history.setOnTagClickListener(object : TagCloudView.OnTagClickListener {
            override fun onTagClick(tag: String, position: Int) {
                requireView().et_search.setText(tag)
                startSearch(tag,true)
            }
        })
        if (history_tags != null) {
            // history now refers to the cached list itself, and later changes in startSearch are
            // made to this same list.
            history = history_tags
            val items = ArrayList<String>()
            for (bean in history) {
                items.add(bean)
            }
            requireView().tag_history.clear()
            requireView().tag_history.addTags(items, false)//不删除重复添加元素
            if (items.size > 0) {
                requireView().rl_history.visible()
            } else {
                requireView().rl_history.gone()
            }
        }
    }


    private fun updateTags() {//更新标签
        // An empty history returns at once without touching the tag view.
        if (history.isEmpty()) {
            return
        }
        val items = ArrayList<String>()
        for (bean in history) {
            items.add(bean)
        }
        requireView().tag_history.clear()
        requireView().tag_history.addTags(items, false)//不删除重复添加元素
        if (items.size > 0) {
            requireView().rl_history.visible()
        } else {
            requireView().rl_history.gone()
        }
    }

    /**
     * Reloads the cached history, puts key in front unless it is already present, trims the list
     * to 8 entries, then refreshes the tags and saves. A repeated key keeps its old place instead
     * of moving to the front.
     */
    private fun startSearch(key: String, isSave: Boolean) {
        // This is set before the runnable is posted so that its next run shows results instead of
        // suggestions. Here it is posted with no delay, in place of the 100 ms run used while typing.
        isGotoSearch = true
        //延时搜
        requireView().et_search.removeCallbacks(runnable)
        requireView().et_search.post(runnable)
        val aCache: ACache = KODE.ACACHEA
        val history_tags: ArrayList<String>? = UncheckedUtil.cast(aCache.getAsObject("search_history"))//搜索记录
        if (history_tags != null) {
            history = history_tags
        }
        if (!history.contains(key)) {
            history.add(0, key)
        }
        // Example: 8 stored entries plus a new key gives 9; indices 0..7 are kept, so the oldest,
        // last entry is dropped.
        if (history.size > 8) {
            val bean = ArrayList<String>()
            bean.addAll(history)
            history.clear()
            for (i in 0..7) {
                history.add(bean.get(i))
            }
        }
        updateTags()
        aCache.put("search_history", history)
    }


    /**
     * Reads the field when it runs rather than when it was posted, so a delayed run searches
     * whatever text is current then.
     */
    var runnable = Runnable {
        val searchKey = requireView().et_search.text.toString()
        val s = searchKey.trim()
        if (!TextUtils.isEmpty(s)) {
            if (isGotoSearch) {//确定搜索
                // Reset before requesting, so later typing goes back to suggestions until the next
                // confirmed search.
                isGotoSearch = false
                hideKeyBoard(requireView().et_search)
                requireView().ll_search_result.visibility = View.VISIBLE
                viewModel.getSearchResult(s)
            } else {//获取搜索关键字
                // Visibility is only set when it differs, and rl_empty is hidden so an old "no
                // results" view does not cover the suggestions.
                if (requireView().ll_search_result.visibility != View.GONE) {
                    requireView().ll_search_result.visibility = View.GONE
                }
                if (requireView().ll_search_key.visibility != View.VISIBLE) {
                    requireView().ll_search_key.visibility = View.VISIBLE
                }
                requireView().rl_empty.gone()
                viewModel.getSearchKey(s)
            }
        }
    }

    fun getEtInput(): String { //返回输入框内的文本
        val str = requireView().et_search.text.toString()
        // trim with it <= ' ' drops spaces and control characters from both ends, the same rule
        // the editor-action handler uses.
        val substr = str.trim { it <= ' ' }
        return substr
    }

    fun addAdv() {
        AdvUpHelper.getInstance().getSDKSearchPageAdv(object : AdvUpHelper.AdvCallBack {
            override fun onResponseAdvCallBack(data: Any?) {
                // The callback can arrive when the fragment has no view; the view != null check
                // skips the banner then, because requireView would throw.
                if (data is OpenAdvBean && view != null) {
                    val bean = data
                    // The helper is fetched once and reused on later callbacks, and onDestroy
                    // releases that same instance.
                    if (bannerHelper == null) {
                        bannerHelper = NewBannerHelper.getInstance()
                    }
                    if (bannerHelper != null) {
                        bannerHelper!!.setBanner(context, bean, requireView().fl_ad)
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a helper that was created is destroyed; if no ad response came, nothing is
        // released.
        if (bannerHelper != null) {
            bannerHelper!!.destroy()
        }
    }
}
