/*
 * Lets the user pick chapters of one comic to download and hands them to a download service.
 * Chapter data arrives through the view model's comicDBean. It comes either from the app-wide
 * cached comic or from an API call in requestData. Each time it arrives, downingList merges saved
 * download records and the service's in-progress queue into the chapter beans before the adapter
 * shows them. Item taps, select-all and sort change selectSet or the list, and updateSelectAll and
 * updateDownload refresh the labels. downloadSelect passes the selection to the service and opens
 * the downloading screen, while service callbacks update each chapter's download_status.
 */
package com.daltavex.allfree.ui.detail

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View

import androidx.collection.ArrayMap
import androidx.lifecycle.Observer

import com.canyinghao.canrecyclerview.GridLayoutManagerFix
import com.canyinghao.canrecyclerview.HorizontalDividerItemDecoration
import com.canyinghao.canrecyclerview.VerticalDividerItemDecoration
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.getRColor
import com.daltavex.allfree.ext.noMultiClick
import com.daltavex.allfree.ext.putObjectExt
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.ChapterBean
import com.daltavex.allfree.model.DownLoadItemBean
import com.daltavex.allfree.service.DownLoadService
import com.daltavex.allfree.service.OnDownLoadProgressListener
import com.daltavex.allfree.ui.adapter.DetailsDownLoadAdapter
import com.daltavex.allfree.ui.detail.bind.detailDownloadCatalogActModule
import com.daltavex.allfree.ui.detail.viewmodel.DetailDownLoadCatalogActViewModel
import com.daltavex.allfree.utils.UMengHelper
import com.daltavex.allfree.view.dialog.GeneralDialog
import com.socks.library.KLog

import kotlinx.android.synthetic.main.activity_detail_download.*

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class DetailDownLoadActivity : SwipeBackActivity(), DetailsDownLoadAdapter.OnItemClickListener {
    /**
     * Child container that reuses the parent bindings and adds the module that supplies the view
     * model below; it is built lazily, on first lookup.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(detailDownloadCatalogActModule)
    }

    override val layoutId: Int = R.layout.activity_detail_download

    val viewModel by instance<DetailDownLoadCatalogActViewModel>()

    /**
     * Nullable only until initView creates it; several handlers force-unwrap it and its list, so
     * they assume initView has already run.
     */
    var adapter: DetailsDownLoadAdapter? = null
    //下载帮助
    lateinit var downloadHelper: DetailDownloadHelper

    /**
     * 是ASC排序 还是DESC排序 false是ASC
     */
    var isDesc = false
    /**
     * 下载工具条是否全选
     */
    private var isSelectAll = false
    /**
     * 下载回调
     */
    lateinit var onDownloadListener: OnDownLoadProgressListener
    /**
     * 当前漫画ID
     */
    private var mComicID = ""

    /**
     * Used as the toolbar title when set, stamped onto every download item, and passed on to the
     * downloading screen.
     */
    private var mComicName: String = ""
    /**
     * 用于标识最新保存的历史记录
     * 用户已经阅读的章节
     */
    var mReadChapterId: String = ""

    /**
     * 当前需要下载的章节
     */
    var selectSet = HashSet<ChapterBean>()

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // Each extra is optional; a missing one keeps the empty-string default, and an empty comic
        // id makes requestData skip the history lookup.
        if (intent != null) {
            if (intent.hasExtra("comic_id")) {
                mComicID = intent.getStringExtra("comic_id")
            }
            if (intent.hasExtra("comic_name")) {
                mComicName = intent.getStringExtra("comic_name")
            }
            if (intent.hasExtra("read_chapter_id")) {
                mReadChapterId = intent.getStringExtra("read_chapter_id")
            }
        }

        toolbar.setTextCenter(if (mComicName == "") "选择下载" else mComicName)
        toolbar.setTitleTextColor(resources.getRColor(R.color.colorWhite9))
        toolbar.titleTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)

        // The spinner stays until the comicDBean observer hides it; the retry button restarts the
        // spinner and waits 500 ms before calling requestData again.
        loadingView.visibility = View.VISIBLE
        loadingView.setProgress(true, false, "")
        loadingView.setOnTryAgainOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                loadingView.setProgress(true, false, "")
                loadingView.postDelayed({
                    requestData()
                }, 500)
            }
        })
        // Four chapters per row; both dividers are transparent and 0 dp wide, so cells sit flush.
        can_content_view.layoutManager = GridLayoutManagerFix(context, 4)
        val verticalDivider = VerticalDividerItemDecoration.Builder(context)
                .color(Color.TRANSPARENT)
                .size(dp2px(context, 0))
                .newStyle()
                .build()
        val horizontalDivider = HorizontalDividerItemDecoration.Builder(context)
                .color(Color.TRANSPARENT)
                .size(dp2px(context, 0))
                .newStyle()
                .build()
        can_content_view.addItemDecoration(verticalDivider)
        can_content_view.addItemDecoration(horizontalDivider)
        adapter = DetailsDownLoadAdapter(can_content_view, this)
        adapter!!.onClickListener = this
        can_content_view.adapter = adapter
        //排序按钮点击
        ll_sort.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {

                // An empty list returns before the flag flips, so the sort labels cannot change
                // until chapters have loaded.
                if (adapter?.list!!.isEmpty()) {
                    return
                }
                if (isDesc) {
                    isDesc = false
                    tv_asc.setTextColor(context.resources.getRColor(R.color.color_FFD73B));
                    tv_desc.setTextColor(context.resources.getRColor(R.color.colorWhite4));
                } else {
                    isDesc = true
                    tv_asc.setTextColor(context.resources.getRColor(R.color.colorWhite4));
                    tv_desc.setTextColor(context.resources.getRColor(R.color.color_FFD73B));
                }
                // Sorting is an in-place reversal of the current list, so each tap flips between
                // the two orders without sorting by any key.
                adapter?.let {
                    it.list?.reverse()
                }
                adapter?.notifyDataSetChanged()
            }
        })
        //全选 按钮点击事件
        rl_select_all.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                //刷新状态显示
                isSelectAll = !isSelectAll
                // Selecting adds only chapters whose urls are empty, meaning not yet downloaded;
                // unselecting clears the whole set, including chapters picked one by one.
                if (isSelectAll) {
                    for (bean in adapter!!.list!!) {
                        //找出未下载的选中
                        if (!selectSet.contains(bean) && TextUtils.isEmpty(bean.urls)) {
                            selectSet.add(bean)
                        }
                    }
                } else {
                    selectSet.clear()
                }
                updateDownload()
                updateSelectAll()
                adapter?.notifyDataSetChanged()
            }
        })

        rl_download.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                p0.noMultiClick()
                if (selectSet.size == 0)
                    return
                // The default 0 stands if the network lookup throws; any value other than 1,
                // including that fallback, asks for confirmation before downloading.
                var netType = 0;
                try {
                    netType = Utils.getNetType()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                if (netType != 1) {
                    GeneralDialog(context)
                            .setSureBtnClickListener {
                                // Confirming lets the service download on this network before the
                                // selection is queued.
                                downloadHelper.service?.setCanDownInNet(true)
                                downloadSelect()
                                UMengHelper.getInstance().onEventPopupClick(context, "下载流量提醒", "com.daltavex.allfree.view.dialog.GeneralDialog", "继续下载", null, null, "当前为移动流量，继续下载会消耗流量哦")
                                it.dismiss()
                            }
                            .setCancelBtnClickListener {
                                it.dismiss()
                            }
                            .setMsgMode()
                            .setSureText("继续下载")
                            .setSureTextColor(context.resources.getRColor(R.color.colorWhite))
                            .setCancelText("取消")
                            .setCancelTextColor(context.resources.getRColor(R.color.colorWhite6))
                            .setDialogMsg("当前为移动流量，继续下载会消耗流量哦")
                            .show()
                    UMengHelper.getInstance().onPopupViewEvent(context, "com.daltavex.allfree.view.dialog.GeneralDialog", "下载流量提醒", "当前为移动流量，继续下载会消耗流量哦", "", "")
                } else {
                    downloadSelect()
                }
            }
        })

        // This observer reads downloadHelper, which is assigned only at the end of initView, so it
        // must not run before that assignment. downingList runs before the list reaches the
        // adapter, so the adapter binds urls, paths and status that are already merged.
        viewModel.comicDBean.observe(this, Observer { comicBean ->
            loadingView.setProgress(false, false, "")
            loadingView.visibility = View.GONE
            val chapterList = comicBean.chapters
            if (chapterList != null) {
                //正在下载的列表清除selected和标记状态
                if (downloadHelper.service != null) {
                    downingList(downloadHelper.service!!, chapterList)
                }
                adapter?.list = chapterList
                tv_total_chapters.text = "共" + (chapterList.size) + "话"
                updateSelectAll()
                updateDownload()
            }
        })

        //删除全部下载 过后需要刷新页面
        App.INSTANCE.dataIntent.observe(this, Observer {
            // Only the delete action triggers a re-sync; the action must match exactly, and a null
            // intent compares as not equal.
            if (it?.action.equals("ACTION_DOWNLOAD_DELETE", false)) {
                //删除某个指定章节的下载后，更新下载方式
                if (downloadHelper.service != null && adapter != null) {
                    downingList(downloadHelper.service!!, adapter!!.list)
                    adapter!!.notifyDataSetChanged()
                }
            }
        })

        viewModel.dataLoadView.observe(this, Observer {
            // Values other than 0, 2 and 4 leave the loading view as it is.
            when (it) {
                0 -> {
                    //加载中
                    loadingView.setProgress(true, false, "")
                }
                2 -> {
                    //加载失败
                    loadingView.setProgress(false, true, "")
                }
                4 -> {
                    // 加载完成
                    loadingView.setProgress(false, false, "")
                }
            }
        })
        requestData()
        onDownloadListener = object : OnDownLoadProgressListener {
            override fun onDownLoadProgress(service: DownLoadService, bean: DownLoadItemBean, position: Int, sum: Int) {
                KLog.d("onDownLoadProgress" + bean.chapter_name)
                // A progress tick marks the chapter with status 1; the success, failure and pause
                // callbacks below write 4, 5 and 3 through the same method.
                updateDownloadStatus(bean.chapter_id, 1)
                adapter?.notifyDataSetChanged()
            }

            override fun onDownLoadSuccess(service: DownLoadService, comicId: String, bean: DownLoadItemBean) {
                //单个话 下载成功
                KLog.d("onDownLoadSuccess" + bean.chapter_name)
                updateDownloadStatus(bean.chapter_id, 4)
            }

            override fun onDownLoadFail(service: DownLoadService, comicId: String, bean: DownLoadItemBean) {
                //单个话 下载失败
                KLog.d("onDownLoadFail" + bean.chapter_name)
                updateDownloadStatus(bean.chapter_id, 5)
                toast(R.string.down_fail_no_net)

            }

            override fun onDownLoadPause(service: DownLoadService, comicId: String, bean: DownLoadItemBean) {
                //某一话 下载暂停
                KLog.d("onDownLoadPause" + bean.chapter_name)
                updateDownloadStatus(bean.chapter_id, 3)
            }

            override fun onDownLoadNext(service: DownLoadService, comicId: String, bean: DownLoadItemBean) {
                //某一话 下载已完成 或 错误，下一个
                KLog.d("onDownLoadNext" + bean.chapter_name)
            }

            override fun onDownLoadComicComplete(service: DownLoadService, comicId: String, reasonType: Int) {
                //下载完成 或暂停
                KLog.d("onDownLoadComicComplete" + comicId)
            }

            override fun onDownLoadComicStart(service: DownLoadService, comicId: String) {
                KLog.d("onDownLoadComicStart" + comicId)

            }
        }
        // onDestroy reads both onDownloadListener and downloadHelper, so both lateinit fields are
        // set here at the end of initView; the helper is given this activity and the comic id.
        downloadHelper = DetailDownloadHelper(this, mComicID)
        downloadHelper.startService()
    }

    fun requestData() {
        // The app-wide comicBean is reused only when it belongs to this comic id; otherwise the
        // view model fetches from the API and publishes to comicDBean.
        if (App.INSTANCE.comicBean != null && App.INSTANCE.comicBean?.comic_id == mComicID) {
            /**
             * 内存中存在数据
             */
            viewModel.comicDBean.setValue(App.INSTANCE.comicBean!!)
        } else {
            /**
             * 不存在内存中 则网络请求数据
             */
            viewModel.getApiData(mComicID!!)
        }
        // When the intent brought no read chapter, the history row for this comic supplies it,
        // queried synchronously on the calling thread; the grid is then redrawn.
        if (TextUtils.isEmpty(mReadChapterId) && !TextUtils.isEmpty(mComicID)) {
            val bean = KODE.DBA.historyDao().loadByComicId(mComicID!!)
            if (bean != null) {
                mReadChapterId = bean.chapter_id
            }
            if (adapter != null) {
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    //更新 全选是否选中
    private fun updateSelectAll() {
        // Counts chapters not yet downloaded (empty urls); select-all counts as on when the set
        // size equals that count. Example: 10 chapters with 3 downloaded gives 7, so selecting all
        // 7 flips the label. With no undownloaded chapters and an empty set, 0 equals 0 and the
        // label flips as well.
        var countNoDown = 0
        for (bean in adapter?.list!!) {
            if (TextUtils.isEmpty(bean.urls))
                countNoDown++
        }
        isSelectAll = selectSet.size == countNoDown
        if (isSelectAll)
            tv_select_all.setText(R.string.safe_box_select_all_cancle)
        else
            tv_select_all.setText(R.string.safe_box_select_all)
    }

    //更新 下载显示
    private fun updateDownload() {
        // The count is passed as a format argument; with nothing selected a separate string is
        // shown and the button is disabled.
        tv_download.text = if (selectSet.size != 0) getString(R.string.detail_comic_download_sure, selectSet.size) else getString(R.string.detail_comic_download_sure0)
        tv_download.isEnabled = selectSet.size != 0
    }

    //下载 选中列表
    fun downloadSelect() {
        // Each selected chapter is converted to a download item and stamped with this comic's id
        // and name before being queued.
        val list = ArrayList<DownLoadItemBean>()
        for (bean in selectSet) {
            val it = Utils.chapterToDownloadBean(bean)
            it.comic_name = mComicName
            it.comic_id = mComicID
            list.add(it)
        }
        // 添加下载话，更新当前下载列表
        if (downloadHelper.service != null) {
            downloadHelper.service?.startComic(list, viewModel.comicDBean.value)
        }
        //通知下载开始
        App.INSTANCE.dataIntent.setValue(Intent("ACTION_DOWNLOAD_START").putExtra("act", System.currentTimeMillis()))
        // Clearing must come before updateSelectAll and updateDownload so the counters and the
        // select-all label reflect the empty selection.
        selectSet.clear()
        updateSelectAll()
        updateDownload()
        adapter?.notifyDataSetChanged()
        //立即跳转 到下载列表活动
        var bundle =
                Bundle()
                        .putObjectExt("comic_id", mComicID)
                        .putObjectExt("comic_name", mComicName)
                        .putObjectExt("is_from_detail", true)
        // The bundle always holds comic_id, comic_name and is_from_detail set to true for the
        // downloading screen.
        val intent = Intent(this, DetailDownLoadingActivity::class.java)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
        overridePendingTransition(R.anim.activity_switch_push_left_in, R.anim.activity_switch_push_left_out)

    }

    /**
     * Item 选中状态变更
     */
    override fun onSelection(bean: ChapterBean) {
        // Membership uses ChapterBean equality: a tap on an already selected bean removes it, and
        // any other tap adds it. The download and select-all labels are refreshed after each
        // change.
        if (selectSet.contains(bean))
            selectSet.remove(bean)
        else
            selectSet.add(bean)
        updateDownload()
        updateSelectAll()
    }


    /**
     * Every chapter whose chapter_id matches gets the new status; an unknown id changes nothing,
     * but the grid still redraws.
     */
    fun updateDownloadStatus(chapterId: String, status: Int) {
        var mCartoonChapterListeners =
                adapter?.list!!
        for (bean in mCartoonChapterListeners) {
            if (chapterId == bean.chapter_id) {
                bean.download_status = status
            }
        }
        adapter?.notifyDataSetChanged()
    }

    //同步指定 Comic 的话列表的下载状态
    fun downingList(service: DownLoadService, chapterList: List<ChapterBean>?) {
        //正在下载的列表
        val list = service.getDownListByTag(mComicID)
        // Two lookups keyed by chapter_id: dbMap from this comic's saved download records, and
        // downMap from the service's queue for the same comic.
        val dbDownList = KODE.DBA.downloadItemDao().loadByComicId(mComicID!!)
        val dbMap = ArrayMap<String, DownLoadItemBean>()
        val downMap = ArrayMap<String, DownLoadItemBean>()

        if (dbDownList.isNotEmpty()) {//数据库
            for (bean in dbDownList) {
                dbMap.put(bean.chapter_id, bean)
            }
        }
        if (list != null && list.size() > 0) {//正在下载的
            val size = list.size()
            for (i in 0 until size) {
                val bean = list.valueAt(i)
                // Queued items have their loadListener cleared as they are collected.
                bean.loadListener = null
                downMap.put(bean.chapter_id, bean)
            }
        }
        //遍历CartoonChapter
        if (chapterList != null) {
            for (bean in chapterList) {
                // A saved record injects urls only when its status is 4, the value
                // onDownLoadSuccess writes, which makes select-all skip the chapter. paths is
                // copied whatever the status. Chapters with no record get empty urls and paths, so
                // a chapter whose download was deleted becomes selectable again.
                if (dbMap.containsKey(bean.chapter_id)) {
                    val db = dbMap.get(bean.chapter_id)
                    if (db != null && db.status == 4) {
                        bean.urls = db.urls     //数据库中查询到的cartoon_chapter 已下载注入urls
                    }
                    bean.paths = (db?.paths)
                } else {
                    bean.urls = ("")
                    bean.paths = ("")
                }
                val down = downMap.get(bean.chapter_id)
                // A chapter still in the queue is dropped from the selection and takes the queue's
                // status.
                if (down != null) {
                    // ChapterBean's hash follows urls, paths and download_status, so match by chapter_id.
                    selectSet.removeAll { it.chapter_id == bean.chapter_id }
                    bean.download_status = down.status
                }
            }
        }

    }

    /**
     * Relies on initView having assigned both lateinit fields; the listener is removed through the
     * helper's service before the helper's own teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        downloadHelper.service?.removeOnDownLoadProgressListener(onDownloadListener)
        downloadHelper.onDestroy()
    }


    override fun isBlackStatusBar(): Boolean {
        return true
    }
}
