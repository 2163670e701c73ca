/*
 * Shows the user's followed comics as a refreshable list, with an edit mode for deleting several
 * at once, a banner asking for notification permission, and an ad banner. initView wires the views
 * and observes the view model's dataList, dataLoadView and notification LiveData, plus the
 * app-wide dataIntent, then starts loading. Each dataList emission is sorted in place and handed
 * to the adapter. selectMap, keyed by comic_id, is shared by row taps, select-all and delete, and
 * updateDelete and updateSelectAll redraw the bottom bar from it after every change.
 */
package com.daltavex.allfree.ui.mine

import android.content.Context
import android.content.Intent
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
import com.daltavex.allfree.model.FocusBean
import com.daltavex.allfree.model.OpenAdvBean
import com.daltavex.allfree.ui.adapter.FocusAdapter
import com.daltavex.allfree.ui.mine.bind.focusActModule
import com.daltavex.allfree.ui.mine.viewmodel.FocusViewModel
import com.daltavex.allfree.ui.reader.ReaderActivity
import com.daltavex.allfree.ui.reader.ReaderDialogActivity
import com.daltavex.allfree.utils.AdvUpHelper
import com.daltavex.allfree.utils.UMengHelper
import com.daltavex.allfree.view.dialog.GeneralDialog
import kotlinx.android.synthetic.main.activity_comic_focus.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

/**
 * 我的追更
 */
class FocusActivity  : SwipeBackActivity(), CanRefreshLayout.OnRefreshListener, FocusAdapter.OnSelectListener{

    /**
     * Resolved from the kodein below, which extends the parent container and adds focusActModule.
     */
    val viewModel by instance<FocusViewModel>()
    lateinit var adapter: FocusAdapter

    var isEdit = false
    var isSelectAll = false
    var bannerHelper: NewBannerHelper? = null
    /**
     * Keyed by comic_id, so selecting the same comic twice replaces it rather than duplicating it.
     */
    var selectMap = HashMap<String, FocusBean>()
    /**
     * Chooses the branch in sortList: 1 orders by collect_time, 0 by update_time, and other values
     * leave the list as it arrived.
     */
    var orderSelect = 1

    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(focusActModule)
    }

    override val layoutId: Int get() {
        return R.layout.activity_comic_focus
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        toolbar.setTextCenter("追更")
        toolbar.setTitleTextColor(getResources().getRColor(R.color.colorWhite9))
        toolbar.titleTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP,18f)
        toolbar.tv_right?.setText(getResources().getString(R.string.safe_box_edit))
        toolbar.tv_right?.setVisibility(View.VISIBLE)
        toolbar.tv_right?.setTextColor(ContextCompat.getColorStateList(
                getContext(),R.color.selector_user_info_edit_save_text))
        toolbar.tv_right?.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f)

        loadingView.visibility = View.VISIBLE
        // Progress stays visible until the first dataList emission or a dataLoadView state hides
        // it.
        loadingView.setProgress(true, false, "")
        loadingView.setOnTryAgainOnClickListener {
            loadingView.setProgress(true, false, "")
            // The reload is posted 500 ms later, after the progress state has been shown.
            loadingView.postDelayed({ requestData() }, 500)
        }

        refresh.setOnRefreshListener(this)
        refresh.setRefreshEnabled(true)
        can_content_view.setLayoutManager(LinearLayoutManagerFix(getContext()))
        adapter = FocusAdapter(can_content_view, this)
        adapter.onSelectListener = this
        can_content_view.setAdapter(adapter)

        iv_close.setOnClickListener {
            Constants.isSysNoticeClosed = true
            ll_notice_tips.gone()
            UMengHelper.getInstance().onEventNoticebarClick(getContext() as Context?,it,"关闭按钮")
        }
        iv_open.setOnClickListener {
            getContext().goToAppInfoPage()
            UMengHelper.getInstance().onEventNoticebarClick(getContext() as Context?,it,"去打开")
        }

        //编辑
        toolbar.tv_right?.setOnClickListener {
            // Pressing the right toolbar button flips edit mode, swaps its label and shows or
            // hides the delete/select-all bar; every row is then rebound.
            isEdit = !isEdit
            if(isEdit){
                toolbar.tv_right?.setText(R.string.safe_box_cancel)
                ll_bottom.visibility = View.VISIBLE
            }else{
                toolbar.tv_right?.setText(R.string.safe_box_edit)
                ll_bottom.visibility = View.GONE
            }
            adapter.notifyDataSetChanged()
        }

        tv_delete.setText(getString(R.string.safe_box_delete,0))
        rl_delete.setOnClickListener {
            // With nothing selected, no confirmation dialog is shown.
            if(selectMap.size ==0) return@setOnClickListener
            GeneralDialog(getContext())
                    .setSureBtnClickListener {
                        deleteSelect()
                        UMengHelper.getInstance().onEventPopupClick(getContext() as Context?,"我的追更-删除确认",GeneralDialog::class.qualifiedName,"确认",null,null,"确定删除选中的作品？")
                        it.dismiss()
                    }
                    .setCancelBtnClickListener {
                        it.dismiss()
                    }
                    .setMsgMode()
                    .setSureText("删除")
                    .setCancelText("取消")
                    .setDialogMsg("确定删除选中的作品？").show()

            UMengHelper.getInstance().onPopupViewEvent(getContext() as Context?,GeneralDialog::class.qualifiedName,"我的追更-删除确认","确定删除选中的作品？","","")
        }

        rl_select_all.setOnClickListener {
            // The first press adds every loaded comic not yet selected, and the next press clears
            // the whole selection; updateSelectAll then recomputes isSelectAll from the counts.
            isSelectAll = !isSelectAll
            if(isSelectAll) {
                viewModel.dataList.value?.let { list ->
                    for (it in list) {
                        if (!selectMap.containsKey(it.comic_id)) {
                            selectMap.put(it.comic_id, it)
                        }
                    }
                }
            }else selectMap.clear()
            updateDelete()
            updateSelectAll()
            adapter.notifyDataSetChanged()
        }

        viewModel.dataList.observe(this, Observer {
            loadingView.setProgress(false,false,"")
            refresh.refreshComplete()
            // Cast to a mutable list so sortList can reorder it in place before the adapter
            // receives it.
            val list = it as MutableList<FocusBean>
            //排序处理
            sortList(list)
            adapter.list = list
            // An empty list shows the empty picture, which opens ReaderActivity, and disables the
            // edit button.
            if(it.isEmpty()){
                loadingView.visibility = View.VISIBLE
                loadingView.setFocusEmptyPic {
                    startActivity(Intent(this, ReaderActivity::class.java))
                    overridePendingTransition(R.anim.activity_switch_push_left_in,
                            R.anim.activity_switch_push_left_out)
                }
                toolbar.tv_right?.setEnabled(false)
            }else{
                loadingView.visibility = View.GONE
                toolbar.tv_right?.setEnabled(true)
            }
            updateDelete()
            updateSelectAll()
        })
        viewModel.isSysNoticeEnabled().observe(this, Observer {
            // The banner appears only when notifications are off and the user has not closed it
            // with iv_close during this run.
            if (!it && !Constants.isSysNoticeClosed) {
                ll_notice_tips.visibility = View.VISIBLE
                UMengHelper.getInstance().onEventNoticebarView( getContext() as Context?)
            } else {
                ll_notice_tips.visibility = View.GONE
            }
        })
        viewModel.dataLoadView.observe(this, Observer {
            // State 0 shows progress; 1 only ends the pull-to-refresh; 4 also hides progress; 2
            // hides progress with the second flag set; any other value is ignored.
            when (it) {
                0 -> loadingView.setProgress(true, false, "")
                1 -> refresh.refreshComplete()
                4 -> {
                    refresh.refreshComplete()
                    loadingView.setProgress(false, false, "")
                }
                2 -> {
                    refresh.refreshComplete()
                    loadingView.setProgress(false, true, "")
                }
            }
        })
        //请求数据
        requestData()
        //更新数据
        App.INSTANCE.dataIntent.observe(this, Observer {
            // The nullable equals returns false for a null intent or action, so only this exact
            // action reloads the local data.
            if (it?.action.equals("ACTION_UPDATE_FOCUS")) {
                viewModel.getApiDataLocal()
            }
        })
        addAdv()
    }

    /**
     * The first load and a retry read local data and then call the API; a pull-to-refresh skips
     * the local read.
     */
    private fun requestData(isRefresh:Boolean = false) {
        if(!isRefresh){
            viewModel.getApiDataLocal()
        }
        viewModel.getApiData()
    }

    override fun onRefresh() {
        requestData(true)
    }

    override fun onSelect(bean: FocusBean) {
        if(selectMap.containsKey(bean.comic_id)){
            selectMap.remove(bean.comic_id)
        }else{
            selectMap.put(bean.comic_id,bean)
        }
        adapter.notifyDataSetChanged()
        updateDelete()
        updateSelectAll()
    }

    /**
     * Passes every comic id in displayed order plus the tapped position, so the reader opens at
     * that comic; an empty adapter does nothing.
     */
    override fun onClick(bean: FocusBean, position: Int) {
        //阅读器
        if (!adapter.list.isEmpty()) {
            var list: ArrayList<String> = arrayListOf()
            adapter.list.forEach { list.add(it.comic_id) }
            //阅读器
            ReaderDialogActivity.startActivity(this, list, position, "", "book_list")
        }
    }

    fun updateSelectAll() {
        val size = selectMap.size
        // The flag is true only when the counts match: 3 selected of 3 loaded gives true, while 2
        // of 3 gives false. An empty map with an empty list also gives true (0 == 0). A null list
        // never matches.
        isSelectAll = size == viewModel.dataList.value?.size
        if(isSelectAll){
            tv_select_all.setText(R.string.safe_box_select_all_cancle)
        }else{
            tv_select_all.setText(R.string.safe_box_select_all)
        }
    }

    fun updateDelete() {
        tv_delete.setText(getString(R.string.safe_box_delete,selectMap.size))
        // The delete button is disabled at zero, and its label shows the count, e.g. 2 selected
        // fills 2 into safe_box_delete.
        tv_delete.setEnabled(selectMap.size != 0)
    }

    fun deleteSelect() {
        // After the delete request, edit mode is left and the selection is emptied, then both
        // labels are redrawn.
        viewModel.deleteData(selectMap)
        //恢复
        isEdit = false
        toolbar.tv_right?.setText(R.string.safe_box_edit)
        ll_bottom.visibility = View.GONE
        selectMap.clear()
        updateSelectAll()
        updateDelete()
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume, so returning from the settings page opened by iv_open updates
        // the banner through the observer in initView.
        viewModel.isSysNoticeEnabled().value = (NotificationManagerCompat.from(getContext()).areNotificationsEnabled())
    }

    fun sortList(list: MutableList<FocusBean>) {
        when(orderSelect){
            0 ->{
                // The sign of the difference orders the list newest first: with o1 = 100 and o2 =
                // 200, the difference 100 is positive, so it returns 1 and o2 comes first.
                list.sortWith(Comparator { o1, o2 -> if (o2.update_time - o1.update_time > 0) 1 else if (o2.update_time - o1.update_time < 0) -1 else 0 })
            }
            1 ->{
                // Same descending order, keyed by collect_time, which is the default since
                // orderSelect starts at 1.
                list.sortWith(Comparator { o1, o2 -> if (o2.collect_time - o1.collect_time > 0) 1 else if (o2.collect_time - o1.collect_time < 0) -1 else 0 })
            }
        }
    }

    //添加广告
    fun addAdv(){
        // Only an OpenAdvBean response produces a banner in fl_ad; the helper is fetched once and
        // then reused.
        AdvUpHelper.getInstance().getSDKCollection(object : AdvUpHelper.AdvCallBack{
            override fun onResponseAdvCallBack(data: Any?) {
                if (data is OpenAdvBean) {
                    val advBean=data
                    if(bannerHelper==null){
                        bannerHelper= NewBannerHelper.getInstance()
                    }
                    bannerHelper?.setBanner(getContext(), advBean, fl_ad)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the banner helper, if an ad ever created one.
        bannerHelper?.destroy()
    }

    override fun isBlackStatusBar() =true
}
