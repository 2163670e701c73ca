/*
 * Shows a paged three-column grid of comics, filtered by four groups of options picked in a header
 * row. Filter choices live in selectMap, and requestData copies them into selectBean and hands it
 * to the view model. Results come back through the dataList, sortConfig and dataLoadView LiveData
 * observed in initView. currentPage is shared state: refresh and kind selection reset it to 1, and
 * the dataList observer advances it after each delivery except an empty first page. initHeaderData
 * must run before setHeader and requestData so selectMap already holds its defaults.
 */
package com.daltavex.allfree.ui.main

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.canyinghao.canadapter.CanSpanSizeLookup
import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter
import com.canyinghao.canrecyclerview.GridLayoutManagerFix
import com.canyinghao.canrefresh.CanRefreshLayout
import com.daltavex.allfree.R
import com.daltavex.allfree.base.BaseFragment
import com.daltavex.allfree.ui.adapter.ClassifyNewKindAdapter
import com.daltavex.allfree.ui.main.bind.classifyNewFragViewModel
import com.daltavex.allfree.ui.main.viewmodel.ClassifyNewFragViewModel
import kotlinx.android.synthetic.main.fragment_classify_new.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class ClassifyNewFragment : BaseFragment(), CanRefreshLayout.OnRefreshListener,
    CanRecyclerViewHeaderFooter.OnLoadMoreListener ,ClassifyNewKindAdapter.OnSelectKindListener{

    /**
     * Built lazily on top of the parent container, adding the classifyNewFragViewModel module that
     * viewModel resolves from.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(classifyNewFragViewModel)
    }

    private val viewModel: ClassifyNewFragViewModel by instance()

    override val layoutId: Int = R.layout.fragment_classify_new

    private val kindAllBean:com.daltavex.allfree.model.ClassifyKindAllBean = com.daltavex.allfree.model.ClassifyKindAllBean()

    /**
     * One-based number of the next page to request.
     */
    private var currentPage = 1
    private val pageSize = 30

    private val selectMap = HashMap<String,String>()
    private val selectBean = com.daltavex.allfree.model.ClassifySelectBean()

    private lateinit var adapter:com.daltavex.allfree.ui.adapter.ClassifyNewAdapter
    /**
     * Set once the server sort config arrives; until then each requestData also asks for the
     * config again.
     */
    private var isGetConfig = false
    /**
     * True only during pull-to-refresh, so load-state changes leave loadingView alone while the
     * refresh spinner shows; onLoadMore clears it, and kind selection keeps the last value.
     */
    private var isRefresh = false

    override fun initView(savedInstanceState: Bundle?) {
        loadingView.visibility = View.VISIBLE
        loadingView.setProgress(true, false, "")
        // Retry shows progress again and waits 500 ms, then requests only if the activity is still
        // alive.
        loadingView.setOnTryAgainOnClickListener {
            loadingView.setProgress(true, false, "")
            loadingView.postDelayed({
                if (activity?.isFinishing == false) {
                    requestData()
                }
            }, 500)
        }

        refresh.setOnRefreshListener(this)
        refresh.setRefreshEnabled(true)

        adapter = com.daltavex.allfree.ui.adapter.ClassifyNewAdapter(can_content_view)
        adapter.setOnSelectKindListener(this)

        val manager= GridLayoutManagerFix(context, 3)
        can_content_view.setLayoutManager(manager)
        manager.spanSizeLookup=CanSpanSizeLookup(adapter,manager.spanCount)



        // loadingView doubles as the empty view, so progress and error states appear while the
        // list has no items.
        can_content_view.setEmptyView(loadingView)


        can_content_view.adapter = adapter
        footer.attachTo(can_content_view, false)
        footer.setLoadMoreListener(this)

        viewModel.dataList.observe(this, Observer {


            refresh.refreshComplete()
            footer.loadMoreComplete()
            // An empty result ends paging. On page 1 it clears the list, shows the empty footer
            // and returns without advancing the page; on later pages it falls through and appends
            // nothing.
            if (it.isEmpty()) {
                footer.setNoMore(true)
                if (currentPage==1) {
                    adapter.setList(it)
                    footer.setEmpty()
                    return@Observer
                }
            }

            // After a refresh currentPage is 1, so the list is replaced and becomes 2; a load-more
            // on page 2 appends, and the next request asks for page 3.
            if (currentPage<=1){
                adapter.setList(it)
            }else{
                adapter.addMoreList(it)
            }

            currentPage ++

        })

        viewModel.sortConfig.observe(this, Observer {

            it?.let {

                isGetConfig = true

                val list1 = ArrayList<com.daltavex.allfree.model.ClassifyKindBean>()
                // A leading "all" item with an empty value matches the empty comic_sort default
                // set in initHeaderData.
                list1.add(com.daltavex.allfree.model.ClassifyKindBean("全部","","comic_sort"))

                it.forEach { item ->
                    list1.add(com.daltavex.allfree.model.ClassifyKindBean(item.name,item.urlid,"comic_sort"))
                }
                kindAllBean.list1 = list1

            }

        })


        viewModel.dataLoadView.observe(this, Observer {
            // State 1 hides progress; state 2 also ends paging and sets loadingView's second flag.
            // Other values are ignored.
            when(it){
                1 ->{
                    if (!isRefresh){
                        loadingView.setProgress(false,false,"")
                    }
                }
                2 ->{
                    footer.setNoMore(true)
                    if (!isRefresh){
                        loadingView.setProgress(false,true,"")
                    }

                }
            }
        })


        initHeaderData()
        adapter.setHeader(kindAllBean)
        requestData()
    }

    /**
     * Keys missing from selectMap are sent as empty strings. Page and page size go out as strings,
     * for example "2" and "30".
     */
    fun requestData(){

        selectBean.page = currentPage.toString()
        selectBean.pagesize = pageSize.toString()

        selectBean.status_id = selectMap["status_id"]?:""
        selectBean.comic_sort = selectMap["comic_sort"]?:""
        selectBean.human_type = selectMap["human_type"]?:""
        selectBean.orderby = selectMap["orderby"]?:""

        // The adapter is told the active ordering before the request goes out.
        adapter.setOrderBy(selectBean.orderby)

        viewModel.getApiData(selectBean)


        if (!isGetConfig){
            viewModel.loadSortConfig()
        }



    }


    /**
     * Resets to page 1 and reopens paging, so the next dataList delivery replaces the list instead
     * of appending.
     */
    override fun onRefresh() {
        isRefresh = true
        currentPage = 1
        footer.setNoMore(false)
        requestData()
    }

    override fun onLoadMore() {
        isRefresh = false
        requestData()
    }

    /**
     * bean must be non-null. Keying by its type means a pick replaces the earlier choice in the
     * same group, and the list restarts from page 1.
     */
    override fun onSelectKind(bean: com.daltavex.allfree.model.ClassifyKindBean?, recyclerNum: Int, selectPosition: Int) {

        selectMap[bean!!.type] = bean.value
        currentPage = 1
        footer.setNoMore(false)
        requestData()

    }

    private fun initHeaderData(){


        // Each default equals the value of the first option in its row: "0", "0", "" and "date".
        selectMap["status_id"] = "0"
        selectMap["human_type"] = "0"
        selectMap["comic_sort"] = ""
        selectMap["orderby"] = "date"


        val list2 = ArrayList<com.daltavex.allfree.model.ClassifyKindBean>()
        list2.add(com.daltavex.allfree.model.ClassifyKindBean("全部","0","status_id"))
        list2.add(com.daltavex.allfree.model.ClassifyKindBean("连载","1","status_id"))
        list2.add(com.daltavex.allfree.model.ClassifyKindBean("完结","2","status_id"))


        val list3 = ArrayList<com.daltavex.allfree.model.ClassifyKindBean>()
        list3.add(com.daltavex.allfree.model.ClassifyKindBean("全部","0","human_type"))
        list3.add(com.daltavex.allfree.model.ClassifyKindBean("男生","1","human_type"))
        list3.add(com.daltavex.allfree.model.ClassifyKindBean("女生","2","human_type"))


        val list4 = ArrayList<com.daltavex.allfree.model.ClassifyKindBean>()
        list4.add(com.daltavex.allfree.model.ClassifyKindBean("最近更新","date","orderby"))
        list4.add(com.daltavex.allfree.model.ClassifyKindBean("追更最多","shoucang","orderby"))


        kindAllBean.list2 = list2
        kindAllBean.list3 = list3
        kindAllBean.list4 = list4


        // Default categories until the server sort config has been loaded
        if (!isGetConfig){
            val list1 = ArrayList<com.daltavex.allfree.model.ClassifyKindBean>()
            list1.add(com.daltavex.allfree.model.ClassifyKindBean("全部","","comic_sort"))
            list1.add(com.daltavex.allfree.model.ClassifyKindBean("热血","rexue","comic_sort"))
            list1.add(com.daltavex.allfree.model.ClassifyKindBean("恋爱","lianai","comic_sort"))
            list1.add(com.daltavex.allfree.model.ClassifyKindBean("玄幻","xuanhuan","comic_sort"))
            list1.add(com.daltavex.allfree.model.ClassifyKindBean("神魔","shenmo","comic_sort"))
            list1.add(com.daltavex.allfree.model.ClassifyKindBean("武侠","wuxia","comic_sort"))
            list1.add(com.daltavex.allfree.model.ClassifyKindBean("都市","dushi","comic_sort"))
            list1.add(com.daltavex.allfree.model.ClassifyKindBean("霸总","bazong","comic_sort"))
            list1.add(com.daltavex.allfree.model.ClassifyKindBean("穿越","chuanyue","comic_sort"))
            list1.add(com.daltavex.allfree.model.ClassifyKindBean("搞笑","gaoxiao","comic_sort"))
            list1.add(com.daltavex.allfree.model.ClassifyKindBean("冒险","maoxian","comic_sort"))
            list1.add(com.daltavex.allfree.model.ClassifyKindBean("游戏","youxi","comic_sort"))
            kindAllBean.list1 = list1
        }

    }


}
