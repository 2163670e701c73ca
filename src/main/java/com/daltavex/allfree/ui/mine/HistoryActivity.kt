/*
 * Shows the reading-history list, sorted newest first, with pull-to-refresh, delete-one and
 * clear-all, a notification-permission tips bar and a banner ad. Data flows from
 * HistoryActViewModel's LiveData into observers set up in initView, which drive the loading view,
 * the refresh layout and HistoryActAdapter. Deletions always go through selectMap: a dialog fills
 * it, then deleteSelect hands it to the view model and empties it. Local data is read first and
 * then the API; an app-wide "ACTION_UPDATE_HISTORY" intent reloads the local data.
 */
package com.daltavex.allfree.ui.mine

import android.os.Bundle
import android.util.TypedValue
import android.view.View

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.canyinghao.canrecyclerview.LinearLayoutManagerFix
import com.canyinghao.canrefresh.CanRefreshLayout
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.adsdk.toutiao.NewBannerHelper
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.getRColor
import com.daltavex.allfree.ext.goToAppInfoPage
import com.daltavex.allfree.ext.gone
import com.daltavex.allfree.model.HistoryBean
import com.daltavex.allfree.model.OpenAdvBean
import com.daltavex.allfree.ui.adapter.HistoryActAdapter
import com.daltavex.allfree.ui.mine.bind.historyActKodeinModule
import com.daltavex.allfree.ui.mine.viewmodel.HistoryActViewModel
import com.daltavex.allfree.ui.reader.ReaderDialogActivity
import com.daltavex.allfree.utils.AdvUpHelper
import com.daltavex.allfree.utils.UMengHelper
import com.daltavex.allfree.view.dialog.GeneralDialog

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_history.*

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class HistoryActivity : SwipeBackActivity(),CanRefreshLayout.OnRefreshListener, HistoryActAdapter.OnLongItemClickListener {
    override val layoutId: Int
        get() = R.layout.activity_history
    /**
     * Resolved lazily, so the parent graph and historyActKodeinModule are combined only on first
     * use, such as when viewModel is first read.
     */
    override val kodein: Kodein = Kodein.lazy{
        extend(parentKodein)
        import(historyActKodeinModule)
    }
    val viewModel : HistoryActViewModel by instance()

    lateinit var adapter: HistoryActAdapter
    /**
     * Holds the entries queued for deletion, keyed by comic_id, so a comic appears at most once;
     * it is refilled by each dialog's confirm handler and emptied by deleteSelect.
     */
    var selectMap:HashMap<String, HistoryBean> = HashMap()

    var bannerHelper : NewBannerHelper? = null

    override fun onResume() {
        super.onResume()
        // Re-read on every resume, so the tips bar updates after the user returns from the app
        // info page opened by iv_open.
        viewModel.isSysNoticeEnabled.value = NotificationManagerCompat.from(context!!).areNotificationsEnabled()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        //设置头部
        toolbar.setTextCenter("阅读历史")
        toolbar.setTitleTextColor(getRColor(resources, R.color.colorWhite9))
        toolbar.titleTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        toolbar.tv_right?.text = "清空"
        toolbar.tv_right?.visibility = View.VISIBLE
        toolbar.tv_right?.setTextColor(ContextCompat.getColorStateList(context!!, R.color.selector_user_info_edit_save_text))
        toolbar.tv_right?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)

        //初始化加载progress
        loadingView.visibility = View.VISIBLE
        loadingView.setProgress(true, false,"")
        // The retry waits 500 ms before reloading, and skips the reload if the context is gone by
        // then.
        loadingView.setOnTryAgainOnClickListener(View.OnClickListener {
            //progress
            loadingView.setProgress(true, false,"")
            loadingView.postDelayed(Runnable {
                if (context != null){
                    requestData()
                }

            },500)
        })

        //刷新
        refresh.setOnRefreshListener(this)
        refresh.setRefreshEnabled(true)


        //recyclerview
        can_content_view.layoutManager = LinearLayoutManagerFix(context)
        adapter = HistoryActAdapter(can_content_view,this)
        adapter.onLongClickListener = this
        can_content_view.adapter = adapter

        //头部右侧点击清空全部
        toolbar.tv_right?.setOnClickListener(View.OnClickListener {
            // The dialog is built and shown first; the popup-view event is logged right after
            // show, whether or not the user confirms.
            GeneralDialog(context!!)
                .setSureBtnClickListener {
                    //点击了确认
                    selectMap.clear()
                    // Clear-all queues every entry in the view model's list, not just the 50
                    // shown; for duplicate comic_ids the first one wins.
                    viewModel.dataList.value?.forEach {
                        if (!selectMap.containsKey(it.comic_id)){
                            selectMap.put(it.comic_id,it)
                        }
                    }
                    deleteSelect()

                    //umeng
                    UMengHelper.getInstance().onEventPopupClick(context!!,
                            "历史-确认清空","com.daltavex.allfree.view.dialog.GeneralDialog", "清空", null, null,"确认清空全部历史记录？")

                    it.dismiss()
                }
                .setCancelBtnClickListener {
                    it.dismiss()
                }
                .setMsgMode()
                .setSureText("清空")
                .setCancelText("取消")
                .setDialogMsg("确认清空全部历史记录？")
                .show()

            //umeng
            UMengHelper.getInstance().onPopupViewEvent(context!!,
                    "com.daltavex.allfree.view.dialog.GeneralDialog", "历史-确认清空", "确认清空全部历史记录？","","")

        })

        //观察者请求数据
        viewModel.dataList.observe(this, Observer {
            loadingView.setProgress(false, false,"")
            refresh.refreshComplete()

            // The cast lets sortList reorder the LiveData's list in place, so the value object
            // itself is sorted too.
            var dataList = sortList(it as MutableList<HistoryBean>)
            //列表最多50条记录
            if (dataList.size > 50){
                // With 73 entries, subList(0, 50) keeps the 50 newest and drops the 23 oldest.
                dataList = dataList.subList(0,50)
            }
            adapter.setList(dataList)

            // Emptiness is checked on the full list; an empty list shows the empty-history picture
            // and disables the clear button.
            if (it.isEmpty()){
                loadingView.visibility = View.VISIBLE
                loadingView.setReadHistoryEmptyPic()
                toolbar.tv_right?.isEnabled = false
            }else{
                loadingView.visibility = View.GONE
                toolbar.tv_right?.isEnabled = true
            }
        })

        viewModel.dataLoadView.observe(this, Observer {
            // Each code maps to a fixed loading and refresh state; any other value, such as 3, is
            // ignored.
            when(it){
                0 -> loadingView.setProgress(true, false,"")
                1 -> refresh.refreshComplete()
                2 -> {
                    refresh.refreshComplete()
                    loadingView.setProgress(false, true,"")
                }
                4 -> {
                    refresh.refreshComplete()
                    loadingView.setProgress(false, false,"")
                }
            }
        })

        requestData()

        //观察者AppIntent
        App.INSTANCE.dataIntent.observe(this, Observer {
            when{
                it?.action.equals("ACTION_UPDATE_HISTORY") ->{
                    viewModel.getApiDataLocal()
                }
            }
        })


        //监听系统通知栏
        viewModel.isSysNoticeEnabled.observe(this, Observer {isEnable->
            if (!isEnable && !Constants.isSysNoticeClosed){
                ll_notice_tips.visibility = View.VISIBLE
                UMengHelper.getInstance().onEventNoticebarView(context!!)
            }else{
                ll_notice_tips.visibility = View.GONE
            }
        })
        iv_close.setOnClickListener(View.OnClickListener {
            //不再提示
            Constants.isSysNoticeClosed = true
            ll_notice_tips.gone()
            UMengHelper.getInstance().onEventNoticebarClick(context!!,it,"关闭按钮")
        })

        iv_open.setOnClickListener(View.OnClickListener {
            //跳转
            context!!.goToAppInfoPage()
            UMengHelper.getInstance().onEventNoticebarClick(context!!,it,"去打开")
        })

        //广告
        addAdv()

    }

    //请求数据, 刷新时不读取本地数据
    private fun requestData( isReFresh:Boolean = false){
        if (!isReFresh){
            viewModel.getApiDataLocal()
        }
        viewModel.getApiData()
    }

    override fun onRefresh() {
        requestData(true)
    }

    private fun deleteSelect(){
        // The map is emptied right after the call, so the next dialog starts from an empty
        // selection.
        viewModel.deleteData(selectMap)
        selectMap.clear()
    }

    //排序
    private fun sortList(list:MutableList<HistoryBean>):MutableList<HistoryBean>{
        // Sorts by read_time, descending: with a.read_time = 100 and b.read_time = 200, 200 - 100
        // = 100 compares above 0, so a goes after b and newer reads come first.
        list.sortWith(Comparator<HistoryBean>{a,b-> (b.read_time - a.read_time).compareTo(0)})
        return list
    }

    override fun onLongClick(bean: HistoryBean) {
        GeneralDialog(context!!)
                .setSureBtnClickListener {
                    //点击了确认
                    selectMap.clear()
                    // Only the pressed entry is queued, replacing anything left in the map.
                    selectMap.put(bean.comic_id, bean)

                    deleteSelect()
                    it.dismiss()
                }
                .setCancelBtnClickListener {
                    it.dismiss()
                }
                .setMsgMode()
                .setSureText("删除")
                .setCancelText("取消")
                .setDialogMsg("确定删除《${bean.comic_name}》？")
                .show()
    }

    /**
     * Passes the ids of every displayed item in list order, along with the tapped position, so the
     * reader opens at that item and can move through the rest.
     */
    override fun onClickListener(position: Int) {
        val data = adapter.list
        if (data.isNotEmpty()){
            val comicIdList = ArrayList<String>()
            adapter.list.forEach {
                comicIdList.add(it.comic_id)
            }
            ReaderDialogActivity.startActivity(this,comicIdList,position,"","book_list")
        }

    }
    //添加广告
    fun addAdv(){
        // Only an OpenAdvBean response shows a banner in fl_ad; other responses are ignored. The
        // helper is fetched once and reused on later callbacks.
        AdvUpHelper.getInstance().getSDKHistory(
                //获取广告的回调
                object : AdvUpHelper.AdvCallBack {
                    override fun onResponseAdvCallBack(any: Any?) {
                        if (any is OpenAdvBean) {
                            if (bannerHelper == null){
                                bannerHelper = NewBannerHelper.getInstance()
                            }
                            bannerHelper?.setBanner(context!!,any,this@HistoryActivity.fl_ad)
                        }
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the banner only if a response ever created the helper.
        bannerHelper?.destroy()
    }

    override fun isBlackStatusBar(): Boolean {
        return true
    }
}
