/*
 * Shows the comics the user has downloaded or is downloading, merging rows stored in the local
 * download tables with the comics that a bound download service holds in memory. The activity
 * binds to the service in initView, and once connected it registers a progress listener and loads
 * the list. After that, service events, pull-to-refresh and onResume all trigger reloads. Each
 * load runs on a background coroutine while holding a lock on the activity, then passes the merged
 * list to the adapter on the main thread. In edit mode the user collects comics into selectMap and
 * deletes them, which stops their downloads and removes their files, database rows and cache in
 * the background.
 */
package com.daltavex.allfree.ui.mine

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.util.SparseArray
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat

import com.canyinghao.canrecyclerview.LinearLayoutManagerFix
import com.canyinghao.canrefresh.CanRefreshLayout
import com.daltavex.allfree.R
import com.daltavex.allfree.adsdk.toutiao.NewBannerHelper
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.db.DownloadDao
import com.daltavex.allfree.db.DownloadItemDao
import com.daltavex.allfree.ext.getRColor
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.ComicDBean
import com.daltavex.allfree.model.DownLoadItemBean
import com.daltavex.allfree.model.DownloadBean
import com.daltavex.allfree.model.OpenAdvBean
import com.daltavex.allfree.service.DownLoadService
import com.daltavex.allfree.service.OnDownLoadProgressListener
import com.daltavex.allfree.ui.adapter.MyDownloadAdapter
import com.daltavex.allfree.ui.mine.bind.comicDownloadActModule
import com.daltavex.allfree.utils.AdvUpHelper
import com.daltavex.allfree.utils.DownCacheUtils
import com.daltavex.allfree.utils.FileHelper
import com.daltavex.allfree.utils.UMengHelper
import com.daltavex.allfree.view.dialog.GeneralDialog
import com.socks.library.KLog

import kotlinx.android.synthetic.main.activity_comic_down_load.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.kodein.di.Kodein

class MyDownLoadActivity : SwipeBackActivity(), CanRefreshLayout.OnRefreshListener, MyDownloadAdapter.OnSelectListener {

    lateinit var adapter: MyDownloadAdapter
    private var service: DownLoadService? = null
    /**
     * Rebuilt from the database by getLocalList, then replaced by the filtered and reordered list
     * at the end of getDowningList. It is read while holding the activity lock in downingList.
     */
    private var downLoadList: ArrayList<DownloadBean>? = null
    /**
     * Keyed by comic_id, so a comic can be selected only once. Both select-all and onSelect toggle
     * entries here, and deleteSelect walks this map and then clears it.
     */
    var selectMap: HashMap<String, DownloadBean> = HashMap()
    private var orderSelect = 0 // 0 降序
    /**
     * updateSelectAll recomputes this as whether the selection count equals the adapter row count,
     * so the value toggled by the select-all button is overwritten after each update.
     */
    private var isSelectAll = false
    val dao: DownloadDao = KODE.DBA.downloadDao()
    val itemDao: DownloadItemDao = KODE.DBA.downloadItemDao()
    var isEdit=false
    /**
     * While true, downingList returns at once, so reloads caused by service callbacks cannot
     * refill the adapter in the middle of a deletion. It is reset on the main thread when the
     * deletion finishes.
     */
    private var isDeleting=false

    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(comicDownloadActModule)
    }

    override val layoutId: Int
        get() = R.layout.activity_comic_down_load

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbar.setTextCenter("我的下载")
        toolbar.setTitleTextColor(getRColor(resources, R.color.colorWhite9))
        toolbar.titleTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP,18f)
        toolbar.tv_right?.setText(resources.getString(R.string.safe_box_edit))
        toolbar.tv_right?.setVisibility(View.VISIBLE);
        toolbar.tv_right?.setTextColor(
            ContextCompat.getColorStateList(context, R.color.selector_user_info_edit_save_text)
        )
        toolbar.tv_right?.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f)
        // Retry shows the progress state and reloads after 500 ms.
        loadingView.setOnTryAgainOnClickListener {
            loadingView.setProgress(true, false, "")
            loadingView.postDelayed({ this.requestData() }, 500)
        }

        refresh.setOnRefreshListener(this)
        refresh.setRefreshEnabled(true)

        can_content_view.layoutManager = LinearLayoutManagerFix(context)
        adapter = MyDownloadAdapter(can_content_view, this)
        adapter.onSelectListener = this
        can_content_view.adapter =adapter

        // BIND_AUTO_CREATE creates the service if needed. The first data load happens in
        // onServiceConnected, not here.
        val intent = Intent(this, DownLoadService::class.java)
        bindService(intent, connection, Context.BIND_AUTO_CREATE)

        // Toggles edit mode and the bottom bar. The full notifyDataSetChanged call redraws every
        // row for the new mode.
        toolbar.tv_right?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                isEdit=!isEdit
                if(isEdit){
                    toolbar.tv_right?.setText(R.string.safe_box_cancel)
                    ll_bottom.visibility=View.VISIBLE
                }else{
                    toolbar.tv_right?.setText(R.string.safe_box_edit)
                    ll_bottom.visibility=View.GONE
                }
                adapter.notifyDataSetChanged()
            }
        })

        tv_delete.text=getString(R.string.safe_box_delete_str)
        tv_delete.setTextColor(getRColor(resources, R.color.colorWhiteAlpha6))
        rl_delete.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // With nothing selected the button does nothing and no dialog appears.
                if(selectMap.size==0){
                    return
                }
                GeneralDialog(context)
                    .setSureBtnClickListener {
                        deleteSelect()
                        UMengHelper.getInstance().onEventPopupClick(context, "我的下载-删除确认", "com.daltavex.allfree.view.dialog.GeneralDialog", "确认", null, null, "确认删除下载的该漫画？")

                        it.dismiss()
                    }
                    .setCancelBtnClickListener { it.dismiss() }
                    .setMsgMode()
                    .setSureText("删除").setCancelText("取消")
                    .setDialogMsg("确认删除下载的该漫画？")
                    .show()
                // This records that the dialog was shown, separately from the confirm-click event
                // recorded inside the sure-button handler.
                UMengHelper.getInstance().onPopupViewEvent(context, "com.daltavex.allfree.view.dialog.GeneralDialog", "我的下载-删除确认", "确认删除下载的该漫画？", "", "")

            }
        })

        rl_select_all.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Turning select-all on adds every adapter row not already keyed. Turning it off
                // clears every selection, including ones made row by row.
                isSelectAll=!isSelectAll
                if(isSelectAll){
                    for (bean in adapter.list) {
                        if(!selectMap.containsKey(bean.comic_id)){
                            selectMap[bean.comic_id] = bean
                        }
                    }
                }else{
                    selectMap.clear()
                }
                updateDelete()
                updateSelectAll()
                adapter.notifyDataSetChanged()
            }
        })

        addAdv()
    }

    fun requestData() {
        downingList()
    }

    private fun getLocalList(){
        downLoadList = dao.loadAll() as ArrayList<DownloadBean>
        if (downLoadList == null) {
            downLoadList = ArrayList()
        }
    }

    private fun downingList() {
        if(isDeleting){
            return
        }
        GlobalScope.launch {
            // Locking on the activity keeps overlapping loads, such as several service callbacks
            // in a row, from rebuilding downLoadList at the same time. The list reference is
            // captured inside the lock, so the main-thread block shows the list built by this
            // call.
            val result = synchronized(this@MyDownLoadActivity) { getDowningList(); downLoadList }
            withContext(Dispatchers.Main) {
                // The activity may be finishing by the time the background work ends, and the
                // synthetic loadingView may then be null, so the UI update is skipped.
                if (context.isFinishing) {
                    return@withContext
                }
                loadingView?: return@withContext
                adapter.list =result

                loadingView.setProgress(false,false,"")
                refresh.refreshComplete()
                // result is non-null here because getDowningList always assigns a new list. An
                // empty result shows the empty picture and disables the edit button.
                if (result!!.isEmpty()){
                    loadingView.visibility = View.VISIBLE
                    loadingView.setDownloadEmptyPic()
                    toolbar.tv_right?.isEnabled=false
                }else{
                    loadingView.visibility = View.GONE
                    toolbar.tv_right?.isEnabled=true

                }
                updateDelete()
                updateSelectAll()
            }
        }
    }

    /**
     * Builds the display list in three steps. First it adds the comics known to the service and
     * marks their status. Then it moves status-1 rows to the front. Finally, when the service is
     * bound, it recounts chapters and adjusts status for each comic.
     */
    fun getDowningList() {
        getLocalList()
        var localComicList = arrayListOf<DownloadBean>()
        if (service != null) {
            val comicNameMap = service!!.comicNameMap
            val keys = comicNameMap.keys
            val currentId = service!!.currentComicId
            for (key in keys) {
                // Map entries with a null value are skipped.
                val ciBean: ComicDBean = comicNameMap[key] ?: continue
                val downloadBean = DownloadBean()
                downloadBean.comic_down_count = 0
                downloadBean.comic_id = ciBean.comic_id!!
                downloadBean.comic_name = ciBean.comic_name!!
                downloadBean.comic_cover = Utils.getCoverUrlById(ciBean.comic_id?:"")
                // The comic matching the service's currentComicId gets status 1, and every other
                // comic in the service's map gets status 2.
                downloadBean.status = if ((key == currentId)) 1 else 2
                val find = downLoadList!!.firstOrNull { it.comic_id == downloadBean.comic_id }
                if (find!=null){
                    find.status = downloadBean.status
                }else{
                    localComicList.add(downloadBean)
                }
            }
        }
        downLoadList?.addAll(0, localComicList)
        val list = ArrayList<DownloadBean>()
        for (downloadBean in downLoadList!!) {
            // Each status-1 row is inserted at index 0, and the other rows are appended. For
            // example, [A(2), B(1), C(4)] becomes [B, A, C].
            if (downloadBean.status == 1) {
                list.add(0, downloadBean)
            } else {
                list.add(downloadBean)
            }
        }
        if (service != null) {
            // The set gathers distinct chapter ids from both the service's in-memory list and the
            // database item rows, so a chapter found in both is counted once.
            val set: MutableSet<String?> =mutableSetOf()
            for (comicBean in list) {
                set.clear()
                val downloadingListByTag: SparseArray<DownLoadItemBean>? = service!!.getDownListByTag(comicBean.comic_id)
                val preList: List<DownLoadItemBean> = itemDao.loadByComicId(comicBean.comic_id)
                var isNoDownload = true
                var isDownloadError = false
                if (downloadingListByTag != null && downloadingListByTag.size() > 0) {
                    for (j in 0 until downloadingListByTag.size()) {
                        val downLoadItemBean = downloadingListByTag.valueAt(j)
                        set.add(downLoadItemBean.chapter_id)
                        // Any chapter with status 1 or 2 clears isNoDownload, and any chapter with
                        // status 3 sets isDownloadError.
                        if (downLoadItemBean.status == 2 || downLoadItemBean.status == 1) isNoDownload =
                            false
                        if (downLoadItemBean.status == 3) isDownloadError = true
                    }
                }
                for (j in preList.indices) {
                    set.add(preList[j].chapter_id)
                    if (preList[j].status == 2 || preList[j].status == 1) isNoDownload = false
                    if (preList[j].status == 3) isDownloadError = true
                }
                // A comic with no status-1 or status-2 chapters becomes 3 unless it is already 4.
                // A status-4 comic that has a status-3 chapter also becomes 3. For example, a
                // status-4 comic with chapter statuses [4, 3] keeps 4 under the first rule but
                // becomes 3 under the second.
                if (isNoDownload && comicBean.status != 4) {
                    comicBean.status = 3
                }
                if (isDownloadError && comicBean.status == 4) {
                    comicBean.status = 3
                }
                comicBean.chapter_num = set.size

            }

        }
        // Comics with a chapter count of zero are dropped. chapter_num is recomputed only when the
        // service is bound; otherwise the beans keep whatever value they already carry.
        list.removeAll { it.chapter_num == 0 }
        downLoadList= list

    }

    override fun onRefresh() {
        requestData()
    }

    /**
     * With orderSelect 0, the comparator returns 1 when t2 is later, so rows are ordered by newest
     * download_time first.
     */
    private fun sortList(list:ArrayList<DownloadBean>){
        when(orderSelect){
            0->{
                list.sortWith(Comparator { t1, t2 -> if ((t2.download_time - t1.download_time) > 0) 1 else if ((t2.download_time - t1.download_time) < 0) -1 else 0 })
            }
        }
    }

    private val connection = object : ServiceConnection {
        // Casts the binder to the service's MyBinder, registers the progress listener and loads
        // the list. If any step throws, the error is printed, and service stays null if the cast
        // failed.
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            try {
                val myBinder = iBinder as DownLoadService.MyBinder
                service = myBinder.service
                service!!.addOnDownLoadProgressListener(progressListener)
                requestData()
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        }

        // Does nothing, so service keeps its last reference.
        override fun onServiceDisconnected(componentName: ComponentName) {}
    }

    /**
     * Toggles one comic in the selection, then redraws the rows and both bottom-bar labels.
     */
    override fun onSelect(bean: DownloadBean) {
        if(selectMap.containsKey(bean.comic_id)){
            selectMap.remove(bean.comic_id)
        }else{
            selectMap[bean.comic_id] = bean
        }
        adapter.notifyDataSetChanged()
        updateDelete()
        updateSelectAll()
    }

    fun updateSelectAll(){
        val total =selectMap.size
        isSelectAll=total==adapter.list.size
        if(isSelectAll){
            tv_select_all.setText(R.string.safe_box_select_all_cancle)
        }else{
            tv_select_all.setText(R.string.safe_box_select_all)
        }
    }

    /**
     * The delete label shows the selection count and is enabled only when at least one comic is
     * selected.
     */
    fun updateDelete(){
        if(selectMap.size==0){
            tv_delete.text=getString(R.string.safe_box_delete_str)
            tv_delete.setTextColor(getRColor(resources, R.color.colorWhiteAlpha6))
            tv_delete.isEnabled=false
        }else{
            tv_delete.text=getString(R.string.safe_box_delete,selectMap.size)
            tv_delete.setTextColor(getRColor(resources, R.color.colorWhite))
            tv_delete.isEnabled=true
        }
    }

    /**
     * isDeleting is set before the coroutine starts, so reloads are blocked for the whole
     * deletion. Each selected comic is deleted on a background thread. The main-thread block then
     * removes the same bean objects from the adapter list, leaves edit mode and clears the
     * selection.
     */
    fun deleteSelect(){
        showProgressDialog("删除中，请稍后...")
        isDeleting=true
        GlobalScope.launch {
            for (entry in selectMap.entries) {
                val bean=entry.value
                deleteItem(bean)
            }
            withContext(Dispatchers.Main) {
                if (context.isFinishing) {
                    return@withContext
                }
                // contains and remove match by equality, so only beans still present in the
                // adapter list are removed.
                for (entry in selectMap.entries) {
                    val value = entry.value
                    if (adapter.list != null && adapter.list!!.contains(value)){
                        adapter.list!!.remove(value)
                    }
                }
                adapter.notifyDataSetChanged()
                cancelProgressDialog()
                // Deleting the last rows switches to the empty picture and disables the edit
                // button, just as an empty load does.
                if(adapter.list == null||adapter.list!!.isEmpty()){
                    loadingView.visibility = View.VISIBLE
                    loadingView.setDownloadEmptyPic()
                    toolbar.tv_right?.isEnabled=false
                }
                toolbar.tv_right?.setText(R.string.safe_box_edit)
                isDeleting=false
                isEdit=false
                ll_bottom.visibility=View.GONE
                selectMap.clear()
                updateSelectAll()
                updateDelete()
            }
        }
    }

    /**
     * Stops the service's download for the comic, then clears what is stored for it. For chapters
     * with status 4, it deletes each path in paths split by Constants.SPLIT; if paths is empty, it
     * clears the disk image cache for each URL in urls instead. It then deletes all item rows for
     * the comic, the comic row and the cached comic bean.
     */
    fun deleteItem(bean:DownloadBean){
        service?.stopComic(bean.comic_id)

        val list = itemDao.loadByComicIdAndStatus(bean.comic_id,4)
        if(list!=null&&!list.isEmpty()){
            for (itemBean in list) {
                if(!TextUtils.isEmpty(itemBean.paths)){
                    try {
                        val temp = itemBean.paths.split(Constants.SPLIT)
                        for (path in temp) {
                            FileHelper.getInstance().delFileOrDir(path)
                        }
                    }catch (t:Throwable){
                        t.printStackTrace()
                    }

                }else if (!TextUtils.isEmpty(itemBean.urls)) {
                    val temp =itemBean.urls.split(Constants.SPLIT)
                    for (s in temp) {
                        val uri = Uri.parse(s)
                        Utils.clearDiskDraweeCache(uri)
                        KLog.e(s)
                    }
                }
            }
        }
        // Every item row for the comic is removed here, whatever its status, not only the status-4
        // rows handled above.
        val list2 = itemDao.loadByComicId(bean.comic_id)
        if (list2 != null && !list2.isEmpty()) {
            itemDao.delete(list2)
        }

        dao.delete(bean)

        try {
            DownCacheUtils.deleteCacheComicBean(bean.comic_id)
        }catch (t:Throwable){
            t.printStackTrace()
        }

    }

    /**
     * Before the service connects, the first load is left to onServiceConnected. After that, each
     * resume shows the progress state and reloads after 500 ms.
     */
    override fun onResume() {
        super.onResume()
        if(service==null){
            return
        }
        loadingView.visibility = View.VISIBLE
        loadingView.setProgress(true, false, "")
        loadingView.postDelayed({ this.downingList() }, 500)
    }

    override fun onDestroy() {
        // unbindService throws if the connection is not bound, and any exception here is ignored,
        // so onDestroy always reaches the banner cleanup and super.onDestroy.
        try {
            if(service!=null){
                service!!.removeOnDownLoadProgressListener(progressListener)
            }
            unbindService(connection)
        }catch (t:Throwable){}

        if (bannerHelper != null) {
            bannerHelper!!.destroy()
        }
        super.onDestroy()
    }

    override fun isBlackStatusBar(): Boolean {
        return true
    }

    var bannerHelper: NewBannerHelper? = null

    /**
     * Requests ad data through AdvUpHelper. When the callback delivers an OpenAdvBean, it reuses
     * or fetches the banner helper and shows the banner in fl_ad. The helper is destroyed in
     * onDestroy.
     */
    fun addAdv() {
        val callBack = object : AdvUpHelper.AdvCallBack {
            override fun onResponseAdvCallBack(`object`: Any?) {
                if (`object` is OpenAdvBean) {
                    if (bannerHelper == null) {
                        bannerHelper = NewBannerHelper.getInstance()
                    }
                    bannerHelper?.setBanner(context, `object`, fl_ad)
                }
            }
        }
        AdvUpHelper.getInstance().getSDKDownload(callBack)
    }
    /**
     * Only chapter success, comic start and comic completion reload the list. Comic completion
     * also shows a toast for the network and zone failure reasons. The other callbacks do nothing.
     */
    var progressListener: OnDownLoadProgressListener = object : OnDownLoadProgressListener {
        override fun onDownLoadProgress(
            service: DownLoadService,
            downLoadItemBean: DownLoadItemBean,
            chapterNum: Int,
            picNum: Int
        ) {
        }

        override fun onDownLoadSuccess(
            service: DownLoadService,
            comicId: String,
            bean: DownLoadItemBean
        ) {
            downingList()
        }

        override fun onDownLoadFail(
            service: DownLoadService,
            comicId: String,
            bean: DownLoadItemBean
        ) {
        }

        override fun onDownLoadComicComplete(service: DownLoadService, comicId: String, reasonType: Int) {
            if (reasonType == OnDownLoadProgressListener.TYPE_FAIL_NET) {
                toast(com.daltavex.allfree.R.string.down_fail_no_net);
            } else if (reasonType ==OnDownLoadProgressListener.TYPE_FAIL_ZONE) {
                toast(com.daltavex.allfree.R.string.down_fail_no_zone);
            }
            downingList()

        }

        override fun onDownLoadComicStart(service: DownLoadService, comicId: String) {
            KLog.e("onDownLoadComicStart")
            downingList()
        }

        override fun onDownLoadPause(
            service: DownLoadService,
            comicId: String,
            bean: DownLoadItemBean
        ) {
        }

        override fun onDownLoadNext(
            service: DownLoadService,
            comicId: String,
            bean: DownLoadItemBean
        ) {
        }
    }
}
