/*
 * Shows the downloaded and downloading chapters of one comic and lets the user start, pause,
 * reorder, open or delete them. initView reads the comic id and name from the intent, binds
 * DownLoadService and calls requestData. Each time the comic bean is set or ACTION_DOWNLOAD_START
 * arrives, getDownLoadList merges the comic's chapter list with saved download rows and the
 * service's live entries into adapter rows. The downType field records whether a bulk start or
 * pause applies and sets the bottom button label. Edit mode turns the same bottom buttons into
 * select-all and delete.
 */
package com.daltavex.allfree.ui.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.util.TypedValue
import android.view.View

import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.canyinghao.canrecyclerview.LinearLayoutManagerFix
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.getRColor
import com.daltavex.allfree.ext.noMultiClick
import com.daltavex.allfree.ext.putObjectExt
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.ChapterBean
import com.daltavex.allfree.model.ComicDBean
import com.daltavex.allfree.model.DownLoadItemBean
import com.daltavex.allfree.service.DownLoadService
import com.daltavex.allfree.service.OnDownLoadProgressListener
import com.daltavex.allfree.ui.adapter.DetailsDownLoadingAdapter
import com.daltavex.allfree.ui.detail.bind.downloadingActModule
import com.daltavex.allfree.ui.detail.viewmodel.DownLoadingActViewModel
import com.daltavex.allfree.ui.reader.ReaderDialogActivity
import com.daltavex.allfree.utils.DownCacheUtils
import com.daltavex.allfree.utils.FileHelper
import com.daltavex.allfree.view.dialog.GeneralDialog
import com.socks.library.KLog

import kotlinx.android.synthetic.main.activity_detail_downloading.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

/**
 * Description:下载中
 *
 */
class DetailDownLoadingActivity : SwipeBackActivity(), DetailsDownLoadingAdapter.OnItemClickListener {

    /**
     * Child container that keeps every parent binding and adds downloadingActModule; it is lazy,
     * so it is only built when viewModel is first resolved.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(downloadingActModule)
    }

    override val layoutId: Int = R.layout.activity_detail_downloading

    /**
     * Resolved from the kodein container above. It supplies comicDBean, which drives the list
     * rebuild, and dataLoadView, which drives the loading view.
     */
    val viewModel by instance<DownLoadingActViewModel>()

    /**
     * Set from the is_from_detail extra. When true, the non-edit select-all button just finishes
     * this screen instead of opening DetailDownLoadActivity.
     */
    private var isFromDetail: Boolean = false

    /**
     * Key for every DAO lookup, for service calls and for the cached comic bean. It stays empty if
     * the intent has no comic_id extra.
     */
    var mComicID = "" //漫画id
    private var mComicName = "" //漫画名称


    var adapter: DetailsDownLoadingAdapter? = null


    /**
     * In edit mode the select-all and download buttons select and delete rows instead of opening
     * the chapter picker and starting or pausing all rows.
     */
    var isEdit = false
    private var isSelectAll = false
    /**
     * Cleared on every list rebuild and whenever edit mode is left, so a selection never outlives
     * the rows it was made on.
     */
    var selectSet: HashSet<DownLoadItemBean> = HashSet()

    /**
     * Chapter id to ChapterBean, cleared and refilled in getDownLoadList for each chapter of the
     * current comic.
     */
    private val itemMap = ArrayMap<String?, ChapterBean>()
    val dao = KODE.DBA.downloadDao()
    val itemDao = KODE.DBA.downloadItemDao()


    /**
     * Removed from the service in onDestroy.
     */
    var onDownLoadProgressListener: OnDownLoadProgressListener? = null

    var lastNextTime: Long = 0
    var lastProgressTime: Long = 0

    private var isDesc = false

    /**
     * 0 means some row can be started ("start all", bright). 1 means a download is live ("pause
     * all"). 2 means nothing to start or pause ("start all", dimmed). The rl_download handler acts
     * only on 0 and 1.
     */
    var downType = 0

    /**
     * Comic-level size read from the download DAO row on each rebuild; 0 when no row exists.
     */
    var downLoadSize: Long = 0

    /**
     * The service stays null until this callback runs. The first list that includes live download
     * entries is therefore built here, not in initView.
     * DetailDownLoadingConnection also registers the progress listener, so rows and totals follow
     * the download.
     */
    private val connection = DetailDownLoadingConnection(this)

    /**
     * The service's live entries for this comic, refreshed on each rebuild once the service is
     * bound.
     */
    private var array: SparseArray<DownLoadItemBean>? = null
    var service: DownLoadService? = null

    /**
     * Observers are registered before the service is bound and before requestData, so the first
     * comic bean emitted is already handled.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (intent != null) {
            if (intent.hasExtra("comic_id")) {
                mComicID = intent.getStringExtra("comic_id")
            }
            if (intent.hasExtra("comic_name")) {
                mComicName = intent.getStringExtra("comic_name")
            }
            if (intent.hasExtra("is_from_detail")) {
                isFromDetail = intent.getBooleanExtra("is_from_detail", false)
            }
        }

        toolbar.setTextCenter(mComicName!!)
        toolbar.setTitleTextColor(resources.getRColor(R.color.colorWhite9))
        toolbar.titleTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        toolbar.tv_right?.text = "编辑"
        toolbar.tv_right?.visibility = View.VISIBLE
        toolbar.tv_right?.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_user_info_edit_save_text))
        toolbar.tv_right?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)



        loadingView.visibility = View.VISIBLE
        loadingView.setProgress(true, false, "")
        loadingView.setOnTryAgainOnClickListener(View.OnClickListener { requestData() })
        can_content_view.layoutManager = LinearLayoutManagerFix(context)
        adapter = DetailsDownLoadingAdapter(can_content_view, this)
        adapter!!.onClickListener = this
        can_content_view.adapter = adapter


        // A download start elsewhere rebuilds the list from the comic bean the view model already
        // holds; any failure during that rebuild is ignored.
        App.INSTANCE.dataIntent.observe(this, Observer { intent ->
            if (intent?.action.equals("ACTION_DOWNLOAD_START")) {
                try {
                    getDownLoadList(viewModel.comicDBean.value)
                } catch (e: Throwable) {
                }
            }
        })

        // Each new comic bean rebuilds the rows, writes the bean to the download cache and then
        // hides the loading view.
        viewModel.comicDBean.observe(this, Observer {comicDBean->

            getDownLoadList(comicDBean)
            try {
                DownCacheUtils.saveCacheComicBean(comicDBean)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            loadingView.setProgress(false, false, "")
            loadingView.visibility = View.GONE
        })

        // State 0 shows the spinner, 4 only stops it, and 2 sets the comic bean from the download
        // cache, which runs the comicDBean observer above.
        viewModel.dataLoadView.observe(this, Observer { integer ->
            when (integer) {
                0 -> {
                    loadingView.setProgress(true, false, "")
                }
                1 -> {
                }
                2 -> {
                    viewModel.comicDBean.setValue(DownCacheUtils.getComicBeanFromDownLoad(mComicID))
                }
                4 -> {
                    loadingView.setProgress(false, false, "")
                }
                else -> {
                }
            }
        })

        // BIND_AUTO_CREATE creates the service if it is not running. It is unbound in onDestroy.
        bindService(Intent(this, DownLoadService::class.java), connection, Context.BIND_AUTO_CREATE)

        initListeners()

        requestData()

    }

    private fun initListeners() {


        // Leaving edit mode clears the selection, and refreshTextView puts the bottom label back
        // from downType. Entering edit mode keeps any earlier selection.
        toolbar.tv_right?.setOnClickListener {
            isEdit = !isEdit

            if (isEdit) {
                toolbar.tv_right?.setText(R.string.safe_box_cancel)
                tv_select_all.text = "全选"
                tv_download.text = "删除"
            } else {
                selectSet.clear()
                toolbar.tv_right?.setText(R.string.safe_box_edit)
                tv_select_all.text = "缓存更多"
                refreshTextView()
            }
            adapter?.notifyDataSetChanged()

        }
        // Does nothing on an empty list. Otherwise it flips the order flag, swaps the highlight
        // colors and reverses the current rows.
        ll_sort.setOnClickListener {
            if (adapter != null && adapter!!.itemCount > 0) {
                if (isDesc) {
                    isDesc = false
                    tv_asc.setTextColor(context.resources.getRColor(R.color.color_FFD73B))
                    tv_desc.setTextColor(context.resources.getRColor(R.color.colorWhite4))
                } else {
                    isDesc = true
                    tv_asc.setTextColor(context.resources.getRColor(R.color.colorWhite4))
                    tv_desc.setTextColor(context.resources.getRColor(R.color.color_FFD73B))
                }

                val copyList = adapter!!.copyList

                // Drops each row's loadListener before the rows are handed back to the adapter.
                for (bean in copyList) {
                    bean.loadListener = null
                }

                copyList.reverse()
                adapter!!.list = copyList
            }

        }
        // The button has three roles. In edit mode it toggles selecting every row. Opened from the
        // detail screen, it closes this screen. Otherwise it opens DetailDownLoadActivity to cache
        // more chapters.
        rl_select_all.setOnClickListener {
            if (isEdit) {
                isSelectAll = !isSelectAll
                if (isSelectAll) {
                    if (adapter != null) {
                        val list = adapter!!.list
                        if (list != null) {
                            for (bean in list) {
                                if (!selectSet.contains(bean)) {
                                    selectSet.add(bean)
                                }

                            }
                        }

                    }
                } else {
                    selectSet.clear()
                }

                updateDownload()
                updateSelectAll()
                adapter?.notifyDataSetChanged()
            } else if (isFromDetail) {
                // Only reached outside edit mode when the screen was opened from the detail
                // screen.
                finish()
            } else {
                it.noMultiClick()
                // The current comic bean is placed on App before the chapter picker is opened.
                App.INSTANCE.mComicBean.value = viewModel.comicDBean.value
                val activity = context
                val bundle = Bundle().putObjectExt("comic_id", mComicID).putObjectExt("comic_name", mComicName)
                val intent = Intent(activity, DetailDownLoadActivity::class.java)
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.activity_switch_push_left_in, R.anim.activity_switch_push_left_out)
            }
        }
        // In edit mode it deletes the selection and does nothing if nothing is selected. Otherwise
        // it starts or pauses all rows according to downType.
        rl_download.setOnClickListener {
            if (isEdit) {
                if (selectSet.size == 0) {
                    return@setOnClickListener
                }
                downloadSelect()
            } else {
                val copyList =adapter!!.copyList

                // Starts every row whose status is not 1, 2 or 4. For example, statuses [4, 0, 3,
                // 1] start only the rows with 0 and 3.
                if (downType == 0) {
                    if (copyList != null && !copyList.isEmpty()) {
                        val startList = ArrayList<DownLoadItemBean>()

                        for (itemBean in copyList) {

                            if (itemBean.status != 1
                                && itemBean.status != 2
                                    && itemBean.status != 4) {
                                startList.add(itemBean)
                            }
                        }

                        KLog.e("  startList  " + startList.size)
                        if (startList.isNotEmpty()) {
                            startDownComic(null, startList)
                        } else {
                            toast("已缓存，没有可缓存的")
                        }
                    }
                } else if (downType == 1) {
                    // Pause-all: rows with status 1 or 2 are set to 3 and passed to the service in
                    // one stopComic call. Then downType drops to 0, so the button offers start-all
                    // again.
                    if (copyList != null && copyList!!.isNotEmpty()) {

                        val stopList = ArrayList<DownLoadItemBean>()

                        for (itemBean in copyList) {

                            // Progress is synced on every row first, so paused rows keep the
                            // highest position seen.
                            saveMaxProgressPosition(itemBean)

                            if (itemBean.status == 1
                                    || itemBean.status == 2) {
                                itemBean.status = 3
                                stopList.add(itemBean)
                            }
                        }
                        KLog.e("  stopList  " + stopList.size)

                        if (stopList.isNotEmpty()) {
                            service!!.stopComic(stopList, mComicID, false)
                            adapter!!.notifyDataSetChanged()
                            downType = 0
                            refreshTextView()
                        } else {
                            toast("已暂停，没有可暂停的")
                        }
                    }
                }
            }
        }
    }

    /**
     * A comic bean already held by App is reused only when its comic_id matches this screen;
     * otherwise it is fetched through the view model.
     */
    fun requestData(){


        if (App.INSTANCE.getComicBean() != null && App.INSTANCE.getComicBean()!!.comic_id == mComicID){
            viewModel.comicDBean.setValue(App.INSTANCE.getComicBean())
        }else{
            viewModel.getApiData(mComicID)
        }
    }

    /**
     * Builds the adapter rows. Only chapters that have a live service entry or a saved DB row get
     * a row, and a live entry takes priority over the DB row. Chapters with neither are left out.
     */
    private fun getDownLoadList(comicDBean: ComicDBean?) {

        // Until the service is bound, array keeps its last value, which is null at first, so no
        // live entries are merged.
        if (service != null) {
            array = service?.getDownListByTag(mComicID)
        }

        val time = System.currentTimeMillis()

        val itemBeans = ArrayList<ChapterBean>()
        if (comicDBean != null) {
            if (comicDBean.chapters != null) {
                itemBeans.addAll(comicDBean.chapters!!)
            }

            val load = dao.load(comicDBean.comic_id!!)

            // Only set when a comic bean is passed; with a null bean no chapter rows are built
            // either.
            downLoadSize = load?.comic_size ?: 0
        }


        val childs = itemDao.loadByComicId(mComicID)

        val downLoadBeans = ArrayList<DownLoadItemBean>()
        val datas = ArrayMap<String?, DownLoadItemBean>()
        val downing = ArrayMap<String?, DownLoadItemBean>()

        // Saved rows indexed by chapter id for the lookup in the loop below.
        if (!childs.isNullOrEmpty()) {
            for (itemBean in childs) {
                datas[itemBean.chapter_id] = itemBean
            }
        }

        // Listeners are detached from the live entries before they are reused as rows.
        if (array != null) {
            if (array!!.size() > 0) {

                for (i in 0 until array!!.size()) {
                    val downLoadItemBean = array!!.valueAt(i)
                    downLoadItemBean.loadListener = null
                    downing[downLoadItemBean.chapter_id] = downLoadItemBean
                }
            }
        }

        val count = itemBeans.size
        selectSet.clear()

        var isDown = false

        val isDowning = array != null && array!!.size() > 0

        itemMap.clear()

        // Walks chapters in the order the comic bean lists them, so rows follow that order.
        for (j in itemBeans.indices) {

            val chapter = itemBeans[j]

            itemMap[chapter.chapter_id] = chapter

            var downLoadItemBean: DownLoadItemBean? = null
            if (!downing.isEmpty() && downing.containsKey(chapter.chapter_id)) {

                downLoadItemBean = downing[chapter.chapter_id]
                saveMaxProgressPosition(downLoadItemBean!!)
                downLoadBeans.add(downLoadItemBean)

            } else if (!datas.isEmpty() && datas.containsKey(chapter.chapter_id)) {
                downLoadItemBean = datas[chapter.chapter_id]

                // Only status 4 rows keep their stored urls and paths. Other saved rows have them
                // blanked both on the chapter and on the row.
                if (downLoadItemBean != null && downLoadItemBean.status == 4) {

                    chapter.urls = downLoadItemBean.urls
                    chapter.paths = downLoadItemBean.paths
                } else {
                    chapter.urls = ""
                    chapter.paths = ""
                }

                downLoadItemBean!!.itemBean = chapter

                downLoadItemBean.chapter_id = chapter.chapter_id ?: ""
                downLoadItemBean.chapter_name = chapter.chapter_name ?: ""
                downLoadItemBean.urls = chapter.urls ?: ""
                downLoadItemBean.paths = chapter.paths ?: ""
                // Counts down from the end. With 10 chapters, j = 0 gets 9 and j = 9 gets 0.
                downLoadItemBean.download_id = (count - j - 1)

                downLoadItemBean.comic_id = mComicID

                saveMaxProgressPosition(downLoadItemBean)

                // If the service holds a live entry under the row's chapter id, that live entry
                // replaces the saved row.
                if (!downing.isEmpty() && downing.containsKey(downLoadItemBean.chapter_id)) {

                    KLog.e(downLoadItemBean.chapter_name)
                    downLoadItemBean = downing[downLoadItemBean.chapter_id]
                    saveMaxProgressPosition(downLoadItemBean!!)
                }
                downLoadBeans.add(downLoadItemBean)
            }

            if (downLoadItemBean != null) {

                // A row in status 0, 5 or 3 makes start-all available.
                if (downLoadItemBean!!.status == 0 || downLoadItemBean!!.status == 5 || downLoadItemBean!!.status == 3) {
                    isDown = true
                }
            }

        }


        // Start-all wins over pause-all. For example, one row in status 3 next to a live download
        // still gives downType 0.
        if (isDown) {
            downType = 0
        } else {
            if (isDowning) {
                downType = 1
            } else {
                downType = 2
            }
        }
        refreshTextView()


        KLog.e("use time" + (System.currentTimeMillis() - time))
        adapter!!.list = downLoadBeans
        adapter!!.setComicBean(viewModel.comicDBean.value)
        tv_total_chapters.text = getString(R.string.download_comic_chapter_num, adapter!!.list?.size)
        // The cache total counts only status 4 rows and is shown in MB.
        var totalSize: Long = 0
        for (downLoadItemBean in adapter!!.list) {

            if (downLoadItemBean.status == 4) {
                totalSize += downLoadItemBean.download_size
            }
        }
        tv_total_size.text = getString(R.string.download_comic_cache_zone, FileHelper.getInstance().byteToMB(totalSize))
    }

    /**
     * Keeps progress from moving backwards: position 3 with tempPosition 5 becomes 5, and position
     * 7 with tempPosition 5 raises tempPosition to 7.
     */
    private fun saveMaxProgressPosition(downLoadItemBean: DownLoadItemBean) {
        if (downLoadItemBean.position >= downLoadItemBean.tempPosition) {

            downLoadItemBean.tempPosition = downLoadItemBean.position
        } else {
            downLoadItemBean.position = downLoadItemBean.tempPosition
        }
    }

    /**
     * The all-selected state is derived from counts: 5 selected out of 5 rows shows the cancel
     * label, and 4 out of 5 shows select all.
     */
    private fun updateSelectAll() {

        val selectCount = selectSet.size

        isSelectAll = adapter != null && adapter!!.list != null && selectCount == adapter!!.list!!.size

        if (isSelectAll) {
            tv_select_all.setText(R.string.safe_box_select_all_cancle)
        } else {
            tv_select_all.setText(R.string.safe_box_select_all)
        }
    }

    /**
     * With an empty selection the delete button is dimmed and disabled; otherwise its label
     * includes the selected count.
     */
    private fun updateDownload() {

        tv_download.text = if (selectSet.size != 0) getString(R.string.safe_box_delete, selectSet.size) else getString(R.string.safe_box_delete_str)
        tv_download.setTextColor(resources.getRColor(if (selectSet.size != 0) R.color.colorWhite else R.color.colorWhite4))
        tv_download.isEnabled = selectSet.size != 0

    }

    /**
     * Collects the selected rows in list order and asks for confirmation before deleting.
     * isSelectAll is read when the user confirms, not when the dialog opens.
     */
    private fun downloadSelect() {
        val copyList = adapter!!.copyList

        val startList = ArrayList<DownLoadItemBean>()
        for (itemBean in copyList) {

            if (selectSet.contains(itemBean)) {
                startList.add(itemBean)
            }
        }
        if (startList.isEmpty()) {
            return
        }

        // The confirm button runs deleteLocal and then closes the dialog; cancel only closes it.
        val dialog = GeneralDialog(context)
            .setSureBtnClickListener  { it1 -> deleteLocal(startList, isSelectAll)
                it1.dismiss()
            }
            .setCancelBtnClickListener { it.dismiss() }
            .setMsgMode()
            .setSureText("删除")
            .setSureTextColor(context.resources.getRColor(R.color.colorWhite))
            .setCancelText("取消")
            .setCancelTextColor(context.resources.getRColor(R.color.colorWhite6))


        dialog.setDialogMsg("确定删除选中的章节？").show()
    }


    override fun onSelection(bean: DownLoadItemBean) {
        updateDownload()
        updateSelectAll()
    }

    /**
     * Row tap handler. Status 0, 5 or 3 starts that chapter, 1 or 2 pauses it, and 4 opens it in
     * the reader. The list is redrawn in every case.
     */
    override fun onChangeStatus(bean: DownLoadItemBean) {


        if (bean.status == 0
                || bean.status == 5
                || bean.status == 3) {

            startDownComic(bean, null)

        } else if (bean.status == 1
                || bean.status == 2) {

            saveMaxProgressPosition(bean)
            stopDownLoad(bean)

        } else if (bean.status == 4) {

            // The reader receives a one-item list with this comic's id, index 0, and the tapped
            // chapter.
            if (!TextUtils.isEmpty(mComicID)) {
                val ids1 = ArrayList<String>()
                ids1.add(mComicID)
                ReaderDialogActivity.startActivity(this, ids1, 0, bean.chapter_id, "book_list")
            }
        }
        if (adapter != null) {

            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * With no network it only shows a toast. A single row goes to startDownLoad; a list is passed
     * to the service only when the service is bound. Any exception is swallowed.
     */
    private fun startDownComic(itemBean: DownLoadItemBean?, startList: List<DownLoadItemBean>?) {
        try {
            val netType = Utils.getNetType()
            if (netType == 0) {
                toast(R.string.msg_network_error)
                return
            }

            if (netType != 0) {

                if (itemBean != null) {
                    startDownLoad(itemBean)
                    downType = 1
                    refreshTextView()
                } else {
                    // When the service is not bound yet, a bulk start does nothing and downType is
                    // left unchanged.
                    if (startList != null && service != null) {
                        service!!.startComic(startList.toMutableList(), viewModel.comicDBean.value)
                        adapter!!.notifyDataSetChanged()
                        downType = 1
                        refreshTextView()
                    }
                }
            }
        } catch (e: Throwable) {
        }

    }

    private fun startDownLoad(itemBean: DownLoadItemBean) {
        service?.let {
            it.startDown(mComicID, viewModel.comicDBean.value!!, itemBean)
        }
    }

    /**
     * After stopping one row, pause-all stays offered only while some other row is still in status
     * 1 or 2.
     */
    private fun stopDownLoad(itemBean: DownLoadItemBean) {
        service?.let {
            it.stopItem(mComicID, itemBean, false)
            var isDowning = false

            if (adapter != null && adapter!!.list != null) {
                for (bean in adapter!!.list!!) {
                    if (bean.status == 1 || bean.status == 2) {
                        isDowning = true
                    }
                }
            }
            downType = if (isDowning) 1 else 0
            refreshTextView()

        }
    }

    /**
     * The progress dialog is closed right away when there is nothing to delete or the service is
     * not bound. Otherwise the service stops the rows first and the rest of the deletion runs in a
     * coroutine.
     */
    private fun deleteLocal(startList: List<DownLoadItemBean>, isAll: Boolean) {
        showProgressDialog("删除中，请稍后")

        if (startList.isNullOrEmpty()) {
            cancelProgressDialog()
            return
        }
        val downLoadService = service
        if (downLoadService == null) {
            cancelProgressDialog()
            return
        }

        // Marks the whole comic as being deleted; onDestroy clears this mark again.
        if (isAll) {
            downLoadService.setTempDeleteComicId(mComicID)
        }

        downLoadService.stopComic(startList, mComicID, true)
        // deleteLocalItems also leaves edit mode and sends ACTION_DOWNLOAD_DELETE.
        GlobalScope.launch { deleteLocalItems(startList.toMutableList(), isAll) }
    }

    /**
     * Sets the bottom label and color from downType. Other values leave the button as it is.
     */
    fun refreshTextView() {

        when (downType) {
            0 -> {
                tv_download.setTextColor(resources.getRColor(R.color.colorWhite))
                tv_download.text = "全部开始"

            }
            1 -> {
                tv_download.setTextColor(resources.getRColor(R.color.colorWhite))
                tv_download.text = "全部暂停"

            }
            2 -> {
                tv_download.setTextColor(resources.getRColor(R.color.colorWhite4))
                tv_download.text = "全部开始"

            }
        }


    }

    /**
     * Removes the chapter's DB row and resets its status to 0. Then it deletes each stored path
     * split by Constants.SPLIT, or, when there are no paths, clears the disk image cache for each
     * stored url.
     */
    fun deleteDownLoadItem(itemBean: DownLoadItemBean?) {
        if (itemBean == null) {
            return
        }
        itemDao.delete(itemBean)
        itemBean.status = 0

        if (!TextUtils.isEmpty(itemBean.paths)) {
            try {
                val split = itemBean.paths!!.split(Constants.SPLIT)

                for (s in split) {
                    FileHelper.getInstance().delFileOrDir(s)
                }

            } catch (e: Throwable) {
                e.printStackTrace()
            }
        } else if (!TextUtils.isEmpty(itemBean.urls)) {

            val split = itemBean.urls!!.split(Constants.SPLIT)

            for (s in split) {
                val uri = Uri.parse(s)
                Utils.clearDiskDraweeCache(uri)
                KLog.e(s)
            }
        }
    }

    /**
     * Rebuilds the comic summary from the rows that remain. For example, three rows of 100, 200
     * and 300 bytes with two in status 4 store size 600 and count 2. With no rows left, the comic
     * row and its cached bean are removed. Errors are ignored.
     */
    fun deleteDownItem() {
        try {

            val list = itemDao.loadByComicId(mComicID)
            KLog.e("deleteDownItem")

            if (!list.isNullOrEmpty()) {
                val download = dao.load(mComicID)
                if (download != null) {
                    val totalSize = list.map { it.download_size }.sum()

                    val finishCount = list.filter { it.status == 4 }.count()

                    download.comic_size = totalSize
                    download.comic_down_count = finishCount
                    dao.insert(download)
                    KLog.e("updateItem")
                }

                KLog.e("updateItem")
            } else {

                val download = dao.load(mComicID)
                if (download != null) {
                    dao.delete(download)
                }

                try {
                    DownCacheUtils.deleteCacheComicBean(mComicID)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

            }
        } catch (e: Throwable) {
        }

    }


    /**
     * Detaches the progress listener and unbinds before the adapter is released, so callbacks stop
     * before the adapter goes away.
     */
    override fun onDestroy() {

        try {

            service?.let {
                it.removeOnDownLoadProgressListener(onDownLoadProgressListener)
                // Clears the delete mark that deleteLocal may have set.
                it.setTempDeleteComicId("")
            }
            unbindService(connection)

            // Each adapter listener's helper is cleared before the adapter reference is dropped.
            if (adapter != null && adapter!!.listeners != null) {

                val listeners = adapter!!.listeners

                if (listeners != null) {
                    for (listener in listeners) {

                        if (listener != null) {
                            listener.setHelper(null)
                        }
                    }
                }

                adapter = null
            }

        } catch (e: Throwable) {
            e.printStackTrace()
        }

        super.onDestroy()
    }

    /**
     * This screen always asks for the black status bar style.
     */
    override fun isBlackStatusBar(): Boolean {
        return true
    }

}
