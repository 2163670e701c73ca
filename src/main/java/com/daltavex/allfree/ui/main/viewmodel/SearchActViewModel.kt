/*
 * Backs a comic search screen with hot search tags, paged keyword results, typing suggestions and
 * a search history kept in a cache under the key "search_history". Paging state lives in
 * searchResultPage and searchKeyWord: getSearchComicByInput and refresh reset to page 1, and
 * loadMoreComic advances the page. All three go through getSearchComic. It records the keyword in
 * history, fetches on the IO dispatcher, then publishes the results to LiveData and sets a
 * dataLoadView status code.
 */
package com.daltavex.allfree.ui.main.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.model.HotSearchTagBean
import com.daltavex.allfree.model.SearchComicBean
import com.daltavex.allfree.ui.main.repository.SearchActRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SearchActViewModel
constructor(
    val repo: SearchActRepository
) : BaseViewModel() {

    val hotTagMeta = MutableLiveData<List<HotSearchTagBean>>()

    val searchResultTotal = MutableLiveData<Int>()

    val searchResult = MutableLiveData<List<SearchComicBean.Data>>()

    // Current page, starting at 1; a failed load of a later page steps it back, so the next
    // load-more retries that same page.
    var searchResultPage = 1

    // Stays empty until the first search; loadMoreComic and refresh do nothing while it is empty.
    var searchKeyWord = ""

    val searchResultNoMore = MutableLiveData<Boolean>()

    val searchHistory = MutableLiveData<List<String>>()

    val searchKeyWordList = MutableLiveData<List<SearchComicBean.Data>>()

    fun getSearchComicByInput(keyword: String) {
        searchResultPage = 1
        getSearchComic(keyword)
    }

    // 上拉加载
    fun loadMoreComic() {
        if (!TextUtils.isEmpty(searchKeyWord)) {
            searchResultPage += 1
            getSearchComic(searchKeyWord)
        }
    }

    fun refresh() {
        if (!TextUtils.isEmpty(searchKeyWord)) {
            searchResultPage = 1
            getSearchComic(searchKeyWord)
        }
    }

    /**
     * 获取热门搜索
     */
    fun getHotTag() {
        launch {
            val wan = withContext(Dispatchers.IO) {
                repo.getHotSearch()
            }
            executeResponse(wan, {
                wan?.data?.forEach {
                    it.tag = it.comic_name
                    // 一周内（毫秒）更新过
                    it.isShowUp = (it.server_time - it.update_time) <= 604800000
                }
                hotTagMeta.value = wan?.data
            }, {})
        }
    }

    private fun getSearchComic(keyword: String) {
        // 0: 加载中
        dataLoadView.value = 0
        // Stored before the request so that later loadMoreComic and refresh calls reuse this
        // keyword.
        searchKeyWord = keyword
        launch {
            // Runs before the network call, so a keyword enters history even when the search then
            // fails.
            saveSearchKeyword(searchKeyWord)
            val wan = withContext(Dispatchers.IO) {
                repo.getSearchComic(searchKeyWord, searchResultPage)
            }
            executeResponse(wan, {
                val meta = wan?.data
                val data = meta?.data
                searchResultTotal.value = meta?.total
                val size = data?.size ?: 0
                // An empty first page clears both the list and the total to 0, while an empty
                // later page keeps the pages already shown.
                if (data.isNullOrEmpty()) {
                    if (searchResultPage == 1) {
                        searchResultTotal.value = 0
                        searchResult.value = data
                    }
                    // 3: 无数据
                    dataLoadView.value = 3
                } else {
                    // 1: 加载成功
                    dataLoadView.value = 1
                    if (searchResultPage == 1) {
                        searchResult.value = data
                    } else {
                        // Later pages are appended to the list already held, which is then set
                        // again so observers are notified.
                        val list = searchResult.value as MutableList<SearchComicBean.Data>?
                        list?.addAll(data)
                        searchResult.value = list
                    }
                }
                // A page shorter than 20 items ends paging; for example, 15 items or an empty page
                // sets no-more to true.
                searchResultNoMore.value = size < 20
            }, {
                // 2: 加载失败
                dataLoadView.value = 2
                if (searchResultPage > 1) {
                    searchResultPage -= 1
                }
            })
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun loadSearchHistory() {
        // A missing entry or one of another type gives an empty history.
        val list = KODE.ACACHEA?.getAsObject("search_history") as? ArrayList<String> ?: arrayListOf()
        searchHistory.value = list
    }

    fun delSearchKeyword(keyword: String) {
        val list = searchHistory.value as MutableList<String>?
        list?.remove(keyword)
        searchHistory.value = list
        // If the list is not an ArrayList, an empty string is stored instead; loadSearchHistory
        // then reads that as an empty history.
        val arrayList = list as? ArrayList<String>
        if (arrayList != null) {
            KODE.ACACHEA?.put("search_history", arrayList)
        } else {
            KODE.ACACHEA?.put("search_history", "")
        }
    }

    fun delSearchAllKeyword() {
        searchHistory.value = null
        KODE.ACACHEA?.put("search_history", "")
    }

    @Suppress("UNCHECKED_CAST")
    fun saveSearchKeyword(keyword: String) {
        var list = KODE.ACACHEA?.getAsObject("search_history") as? ArrayList<String> ?: arrayListOf()
        // A repeated keyword keeps its old position, and only a new one is put at the front.
        if (!list.contains(keyword)) {
            list.add(0, keyword)
        }
        // Once the history grows past 100 entries, only the newest 50 are kept; for example, 101
        // entries become 50.
        if (list.size > 100) {
            try {
                list = ArrayList(list.subList(0, 50))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        searchHistory.value = list
        KODE.ACACHEA?.put("search_history", list)
    }

    fun getSearchKeyWordByInput(keyword: String) {
        launch {
            val wan = withContext(Dispatchers.IO) {
                // Suggestions always use page 1 with a third argument of 10; each reply replaces
                // the suggestion list, and a failure clears it to null.
                repo.getSearchComic(keyword, 1, 10)
            }
            executeResponse(wan, {
                val meta = wan?.data
                searchKeyWordList.value = meta?.data
            }, {
                searchKeyWordList.value = null
            })
        }
    }
}
