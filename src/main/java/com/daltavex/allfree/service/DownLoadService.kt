/*
 * Queues chapter downloads per comic and runs them one at a time inside an Android bound service,
 * reporting each step to registered listeners. downLoadMap holds the queue, mapping a comic id to
 * a SparseArray of items keyed by download_id. comicNameMap and downSelectMap keep each queued
 * comic's details and counters, and currentComicId and currentItemBean name the item in flight.
 * startDown or startComic queue items and, when idle, hand the first one to getSource; the
 * handler's CHECK_PIC_SIZE branch then stores the result and posts successRun, failures post
 * failRun, and pauses call next directly. Apart from those initial starts, the queue advances only
 * through next; emptying it, failAll or stopDown returns the state to STATUS_NO_DOWN and clears
 * the shared maps.
 */
package com.daltavex.allfree.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.text.TextUtils
import android.util.SparseArray

import androidx.collection.ArrayMap

import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.db.DownloadDao
import com.daltavex.allfree.db.DownloadItemDao
import com.daltavex.allfree.ext.getRColor
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.ChapterBean
import com.daltavex.allfree.model.ComicDBean
import com.daltavex.allfree.model.DownLoadItemBean
import com.daltavex.allfree.model.DownSelectBean
import com.daltavex.allfree.model.DownloadBean
import com.daltavex.allfree.utils.DownCacheUtils
import com.daltavex.allfree.utils.FileHelper
import com.daltavex.allfree.utils.UMengHelper
import com.daltavex.allfree.view.dialog.GeneralDialog
import com.socks.library.KLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownLoadService : Service() {
    private val DOWN_CODE = 10010
    private var context: Context? = null
    /**
     * Pending items: comic id to a SparseArray keyed by download_id, so one comic's items come out
     * in ascending id order, while the map's insertion order decides which comic runs next.
     */
    internal val downLoadMap = LinkedHashMap<String, SparseArray<DownLoadItemBean>>()
    /**
     * Snapshot copies filled by saveTempNetChange while the mobile-network dialog is open; its
     * continue button copies them back into the live maps.
     */
    private val tempDownLoadMap = LinkedHashMap<String, SparseArray<DownLoadItemBean>>()
    private val tempComicNameMap = ArrayMap<String, ComicDBean>()
    private val tempDownSelectMap = HashMap<String, DownSelectBean>()
    /**
     * First comic of the snapshot and its items, which the continue button restarts through
     * startComic.
     */
    private var tempComicId = ""
    private var tempFirstDownList = ArrayList<DownLoadItemBean>()
    /**
     * Comic details by comic id, used for the name and cover of stored DownloadBean records;
     * cleared along with the queue.
     */
    val comicNameMap = HashMap<String, ComicDBean>()
    /**
     * STATUS_NO_DOWN means idle: startDown and startComic only begin a download in that state,
     * otherwise they just enqueue.
     */
    var currentStatus = STATUS_NO_DOWN
        private set
    var currentComicId = ""
        private set
    /**
     * Starts as an empty item and is only ever assigned non-null items, which the many !! uses on
     * it rely on.
     */
    var currentItemBean: DownLoadItemBean? = DownLoadItemBean()
        private set
    private var progressListenerList = ArrayList<OnDownLoadProgressListener>()
    private var netWorkReceiver: BroadcastReceiver? = null
    /**
     * Per-comic counters: downingSum counts queued items, downedNum finished ones, downingStr the
     * chapter label shown.
     */
    val downSelectMap = ArrayMap<String, DownSelectBean>()
    /**
     * Allows downloading while netType is above 1; granted by the dialog's continue button or
     * setCanDownInNet, reset whenever the queue is cleared or failed.
     */
    private var isCanDownInNet = false
    /**
     * Comic id whose next saveDownPause write is skipped once; that write clears the marker.
     */
    private var tempDeleteComicId = ""
    private var isFontDownloading = false
    /**
     * Counters supplied from outside; this service only updates them in onDownSuccess.
     */
    var downingMap = ArrayMap<String, DownSelectBean>()
    internal val dao: DownloadDao = KODE.DBA.downloadDao()
    internal val itemDao: DownloadItemDao = KODE.DBA.downloadItemDao()

    /**
     * Time of the last out-of-space failure in next; the space check is skipped for one second
     * after it.
     */
    private var lastAvailableTime = 0L

    /**
     * Handed to bound clients so they can call the service's methods directly.
     */
    class MyBinder(val service: DownLoadService) : Binder()

    override fun onBind(intent: Intent?): IBinder? {
        return MyBinder(this)
    }

    /**
     * Null is ignored and duplicates are not checked, so a listener added twice is notified twice.
     */
    fun addOnDownLoadProgressListener(onDownLoadProgressListener: OnDownLoadProgressListener?) {
        onDownLoadProgressListener?.let {
            progressListenerList.add(onDownLoadProgressListener)
        }
    }

    /**
     * Removes one occurrence; a null or unknown listener is ignored.
     */
    fun removeOnDownLoadProgressListener(onDownLoadProgressListener: OnDownLoadProgressListener?) {
        if (onDownLoadProgressListener != null && progressListenerList.contains(
                onDownLoadProgressListener
            )
        ) {
            progressListenerList.remove(onDownLoadProgressListener)
        }
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext;
        progressListenerList = ArrayList()
        registerNetWork()
    }

    /**
     * 注册网络广播监听
     */
    private fun registerNetWork() {
        // Each connectivity broadcast refreshes the shared netType; the receiver is unregistered
        // in onDestroy.
        netWorkReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                getCurrentNetType()
            }
        }
        val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(netWorkReceiver, filter)
    }

    /**
     * 获取当前网络类型
     */
    private fun getCurrentNetType() {
        // A failure is only logged and leaves netType at its previous value.
        try {
            netType = Utils.getNetType()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Queues a single chapter. Low space marks the item failed and fails the whole queue; a
     * netType still 0 after one refresh shows a toast and queues nothing.
     */
    fun startDown(
        comic_id: String,
        comicBean: ComicDBean,
        itemBean: DownLoadItemBean
    ) {
        if (!isAvailableSize()) {
            itemBean.status = STATUS_FAIL_DOWN
            failAll(OnDownLoadProgressListener.TYPE_FAIL_ZONE)
            return
        }
        if (netType == 0) getCurrentNetType()
        if (netType == 0) {
            toast(R.string.down_fail_no_net)
            return
        }
        itemBean.status = STATUS_WAITING
        putDownLoad(comic_id, itemBean)
        comicNameMap[comic_id] = comicBean//保存下载书籍的基础信息
        // downSelectMap is keyed by comicBean.comic_id while the queue uses comic_id; downingSum
        // grows by one per call, so three calls for a comic give 3.
        var bean: DownSelectBean? = if (downSelectMap.containsKey(comicBean.comic_id)) {
            downSelectMap[comicBean.comic_id]
        } else {
            null
        }
        if (bean == null) bean = DownSelectBean()
        bean.downingSum++
        downSelectMap[comicBean.comic_id] = bean

        // Idle: this item becomes current and starts at once. Busy: it only waits in the queue.
        if (currentStatus == STATUS_NO_DOWN) {//中间状态赋值
            currentStatus = STATUS_DOWNING
            currentComicId = comic_id
            currentItemBean = itemBean
            currentItemBean!!.status = STATUS_DOWNING
            bean.downingStr = currentItemBean!!.chapter_name
            onDownComicStart()

            getSource(currentItemBean!!.itemBean)

        } else {
            // Only a comic other than the running one takes this chapter as its label, so the
            // running comic keeps the label of its current chapter.
            if (TextUtils.isEmpty(currentComicId) || currentComicId != comic_id) {
                bean.downingStr = itemBean.chapter_name
            }
            onDownComicStart()
        }
    }

    /**
     * 检查内存大小是否充足
     */
    private fun isAvailableSize(): Boolean {
        // Fails only when 0 < available < 5 MiB (5,242,880 bytes): 3 MiB gives false, while 0 or a
        // negative value counts as enough.
        val path = filesDir.absolutePath
        var allSpace: Long = 0
        if (!TextUtils.isEmpty(path))
            allSpace = FileHelper.getInstance().getFolderAvailableSizeByTime(path)
        return !(allSpace > 0 && allSpace < 5 * 1024 * 1024)
    }

    /**
     * Drops the whole queue and goes idle without notifying listeners; removing failRun and
     * successRun works because they are fixed Runnable instances, so a pending 500 ms post cannot
     * call next on the emptied queue.
     */
    fun stopDown() {
        currentStatus = STATUS_NO_DOWN
        currentItemBean?.status = STATUS_NO_DOWN
        downLoadMap.clear()
        comicNameMap.clear()
        downSelectMap.clear()
        isCanDownInNet = false
        downHandler?.let {
            it.removeCallbacks(failRun)
            it.removeCallbacks(successRun)
        }
    }

    /**
     * Pauses every queued item of one comic, then notifies exactly once, either for the emptied
     * comic or for the emptied queue, the isCompleteComic flag preventing a second call.
     */
    fun stopComic(comic_id: String) {
        val down = getDownListByTag(comic_id)
        if (down != null && down.size() > 0) {
            // Iterates over a clone because deleting from the SparseArray while indexing it would
            // shift later entries and skip some.
            val clone = down.clone()
            val size = clone.size()
            for (i in 0 until size) {
                val itemBean = clone.valueAt(i)
                itemBean?.let {
                    it.status = STATUS_PAUSE
                    down.delete(it.download_id)
                }
            }
            var isCompleteComic = false
            if (down.size() == 0) {//删除整个comicId
                isCompleteComic = true
                removeComicId(comic_id)
                onDownComicComplete(OnDownLoadProgressListener.TYPE_SUCCESS, comic_id)
            }

            // Last comic gone: the same reset as stopDown, with downLoadMap already empty.
            if (downLoadMap.isEmpty()) {
                currentStatus = DownLoadService.STATUS_NO_DOWN
                comicNameMap.clear()
                downSelectMap.clear()
                isCanDownInNet = false
                downHandler?.let {
                    it.removeCallbacks(failRun)
                    it.removeCallbacks(successRun)
                }
                if (!isCompleteComic)//保证会调用一次
                    onDownComicComplete(OnDownLoadProgressListener.TYPE_SUCCESS, comic_id)
            }
        }
    }

    /**
     * Pauses only the listed items; unless isNoSave they are stored paused, and emptying the comic
     * also writes a paused comic record. A null or empty list does nothing.
     */
    fun stopComic(list: List<DownLoadItemBean?>?, comic_id: String, isNoSave: Boolean) {
        list?.let {
            if (list.isEmpty()) return
            val down = getDownListByTag(comic_id)
            if (down != null && down.size() > 0) {
                list.forEach {
                    it?.let {
                        it.status = STATUS_PAUSE
                        down.delete(it.download_id)
                    }
                }

                if (!isNoSave) itemDao.insert(list.filterNotNull())
                var isCompleteComic = false
                if (down.size() == 0) {//删除整个comicId
                    isCompleteComic = true
                    if (!isNoSave)
                        // Must come before removeComicId, which drops the comicNameMap entry read
                        // here; the record itself is written later on a coroutine.
                        saveDownPause(STATUS_PAUSE, comicNameMap[comic_id])
                    removeComicId(comic_id)
                    onDownComicComplete(OnDownLoadProgressListener.TYPE_SUCCESS, comic_id)
                }

                if (downLoadMap.isEmpty()) {
                    currentStatus = DownLoadService.STATUS_NO_DOWN
                    comicNameMap.clear()
                    downSelectMap.clear()
                    isCanDownInNet = false
                    downHandler?.let {
                        it.removeCallbacks(failRun)
                        it.removeCallbacks(successRun)
                    }
                    if (!isCompleteComic)//保证会调用一次
                        onDownComicComplete(OnDownLoadProgressListener.TYPE_SUCCESS, comic_id)
                }

            }
        }
    }

    private fun removeComicId(comic_id: String) {
        if (downLoadMap.containsKey(comic_id))
            downLoadMap.remove(comic_id)
        if (comicNameMap.containsKey(comic_id))
            comicNameMap.remove(comic_id)
        if (downSelectMap.containsKey(comic_id))
            downSelectMap.remove(comic_id)

    }

    /**
     * Batch form of startDown: items are queued under each item's own comic_id, downingSum grows
     * by the list size, and the first list item starts if the service is idle. The low-space path
     * needs non-null list and comicBean because of the !! uses.
     */
    fun startComic(list: MutableList<DownLoadItemBean>?, comicBean: ComicDBean?) {
        if (!isAvailableSize()) {
            list!!.forEach {
                it.status = STATUS_FAIL_DOWN
            }
            onDownComicComplete(OnDownLoadProgressListener.TYPE_FAIL_ZONE, comicBean!!.comic_id)
            return
        }
        if (netType == 0) getCurrentNetType()
        if (netType == 0) {
            toast(R.string.down_fail_no_net)
            return
        }

        var bean: DownSelectBean? = null
        if (comicBean != null) {
            comicNameMap[comicBean.comic_id!!] = comicBean//保存下载书籍的基础信息

            bean = if (downSelectMap.containsKey(comicBean.comic_id)) {
                downSelectMap[comicBean.comic_id]
            } else {
                null
            }
            if (bean == null) bean = DownSelectBean()
            bean.downingSum += list!!.size
            downSelectMap[comicBean.comic_id] = bean
        }

        list?.let {
            // An empty list returns after the counters above were already touched, adding 0 to
            // downingSum.
            if (list.isEmpty()) return
            list.forEach {
                it.status = STATUS_WAITING
                putDownLoad(it.comic_id, it)
            }

            if (currentStatus == STATUS_NO_DOWN) {//中间状态赋值
                currentStatus = STATUS_DOWNING
                val temp = list[0]
                currentComicId = temp.comic_id
                currentItemBean = temp
                currentItemBean!!.status = STATUS_DOWNING

                // bean stays null when comicBean is null, leaving no label to update.
                bean?.downingStr = temp.chapter_name

                onDownComicStart()

                getSource(currentItemBean!!.itemBean)
            } else {
                comicBean?.let {
                    if (TextUtils.isEmpty(currentComicId) || currentComicId != comicBean.comic_id) {
                        val temp = list[0]
                        bean!!.downingStr = temp.chapter_name
                    }
                }
                onDownComicStart()
            }

        }
    }

    /**
     * Marks the item paused, stores it unless isNoSave, and removes it from the queue; removing a
     * comic's last item writes the paused comic record.
     */
    fun stopItem(comic_id: String, itemBean: DownLoadItemBean?, isNoSave: Boolean) {
        itemBean?.let {
            itemBean.status = STATUS_PAUSE
            if (!isNoSave) itemDao.insert(itemBean)
        }
        cancelDownLoad(comic_id, itemBean)
    }

    /**
     * Like stopItem, but never stores the item and goes through deleteDownLoad.
     */
    fun deleteItem(comic_id: String, itemBean: DownLoadItemBean?) {
        itemBean?.let {
            itemBean.status = STATUS_PAUSE
        }
        deleteDownLoad(comic_id, itemBean)
    }


    /**
     * 获取下载资源
     */
    private fun getSource(itemBean: ChapterBean?) {
        // Starts one chapter through FrescoGuards with the current item and downHandler, whose
        // CHECK_PIC_SIZE branch stores the result and posts successRun; that is why onSuccess does
        // nothing. Without a handler nothing starts; a null chapter fails through the delayed
        // failRun.
        if (downHandler == null) return
        itemBean?.let {

            FrescoGuards(this,
                this,
                object : FrescoDownListener() {
                    override fun onProgress(itemBean: DownLoadItemBean) {
                        onDownProgress(itemBean.position, itemBean.sum)
                    }

                    override fun onFail(itemBean: DownLoadItemBean) {
                        downFail()
                    }

                    override fun onSuccess(itemBean: DownLoadItemBean) {

                    }

                    override fun onPause(itemBean: DownLoadItemBean) {
                        downPause()
                    }
                },
                currentItemBean!!,
                downHandler!!).init()
        } ?: downFail()
    }


    /**
     * Updates the comic's DownloadBean after a chapter is stored, then posts success; an empty
     * currentComicId is taken from the item, and with no id at all nothing happens.
     */
    private fun saveDownLoadBean(itemBean: DownLoadItemBean?) {
        if (itemBean == null) return
        if (TextUtils.isEmpty(currentComicId)) {
            currentComicId = itemBean.comic_id
        }
        if (TextUtils.isEmpty(currentComicId))
            return

        GlobalScope.launch {
            var bean: DownloadBean? = dao.load(currentComicId)
            val comicBean = if (comicNameMap.containsKey(currentComicId)) {
                comicNameMap.get(currentComicId)
            } else {
                null
            }
            // Existing record: totals are recomputed from every stored item row of the comic, e.g.
            // rows of 2 MB and 3 MB with one in STATUS_DOWNLOAD give size 5 MB and count 1. With
            // no rows, the current item alone counts.
            if (bean != null) {

                val downItems = itemDao.loadByComicId(currentComicId)
                var downSize = 0L
                var downCount = 0
                if (!downItems.isNullOrEmpty()) {
                    for (item in downItems) {
                        downSize += item.download_size
                        if (item.status == STATUS_DOWNLOAD)
                            downCount++
                    }
                    bean.comic_size = downSize
                    bean.comic_down_count = downCount
                } else {
                    bean.comic_size = itemBean.download_size + downSize
                    bean.comic_down_count = 1
                }
                bean.download_time = System.currentTimeMillis()
            } else {
                bean = DownloadBean()
                bean.comic_id = currentComicId
                bean.download_time = System.currentTimeMillis()

                comicBean?.let {
                    bean.comic_name = it.comic_name!!
                    bean.comic_cover = it.cover_img!!
                    // The cover keeps only the text before the first '-'.
                    bean.comic_cover = bean.comic_cover.split("-")[0]
                }
                bean.comic_down_count = 1
                bean.comic_size = itemBean.download_size
            }
            bean.status = STATUS_DOWNLOAD

            // A cache write failure is logged and ignored, so the record is still saved and
            // success still posted.
            try {
                DownCacheUtils.saveCacheComicBean(comicBean)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            dao.insert(bean)
            // Called on the coroutine thread; postDelayed only queues successRun, which runs later
            // on the handler's thread.
            downSuccess()
        }
    }


    /**
     * Writes a comic-level record with the given status, creating it when missing; comicBean must
     * be non-null because its comic_id is read with !!. Name and cover come from comicNameMap if
     * the entry is still there, else from comicBean, since both callers run removeComicId right
     * after this call.
     */
    private fun saveDownPause(status: Int, comicBean: ComicDBean?) {
        GlobalScope.launch {
            val dao = this@DownLoadService.dao

            var bean: DownloadBean? = dao.load(comicBean?.comic_id!!)
            if (bean == null) {
                bean = DownloadBean()
                bean.comic_id = comicBean?.comic_id!!

                val temp = if (comicNameMap.containsKey(comicBean?.comic_id!!)) {
                    comicNameMap[comicBean?.comic_id!!]
                } else {
                    null
                }

                temp?.let {
                    bean.comic_name = temp.comic_name!!
                    bean.comic_cover = temp.cover_img!!
                } ?: let {
                    bean.comic_name = comicBean?.comic_name!!
                    bean.comic_cover = comicBean?.cover_img!!
                }
            }
            bean.download_time = System.currentTimeMillis()
            // STATUS_DOWNING is stored as STATUS_PAUSE; other statuses are kept, so STATUS_PAUSE
            // stays 3.
            val pause = if (status == STATUS_DOWNING) STATUS_PAUSE else status
            // A matching delete marker suppresses this one write and is consumed, so no record is
            // written for that comic.
            if (!TextUtils.isEmpty(tempDeleteComicId) && tempDeleteComicId == bean.comic_id)
                tempDeleteComicId = ""
            else {
                bean.status = pause
                dao.insert(bean)
                KLog.e("saveDownPause" + bean.comic_name)
            }
        }

    }


    /**
     * Advances the queue after a chapter ends. Order matters: the finished item is removed first,
     * then space is checked, then the next waiting item of the current comic is chosen, and only
     * when none is left does it move to the earliest-queued comic.
     */
    fun next() {
        if (downHandler == null) return
        // After a switch to another comic below, the recursive call skips this removal because
        // currentItemBean still belongs to the previous comic.
        if (!TextUtils.isEmpty(currentComicId) && currentComicId == currentItemBean!!.comic_id) {
            cancelDownLoad(currentComicId, currentItemBean)
        }

        // isAvailableSize runs only when more than 1000 ms have passed since the last space
        // failure; within that second the check is skipped.
        if ((System.currentTimeMillis() - lastAvailableTime) > 1000 && !isAvailableSize()) {
            failAll(OnDownLoadProgressListener.TYPE_FAIL_ZONE)
            lastAvailableTime = System.currentTimeMillis()
            return
        }


        val next = getNextDownLoad(currentComicId)
        // No waiting item left in the current comic: drop it and rerun next on the first comic in
        // insertion order. If that first comic is the current one, cancelAllByTag removes it and
        // the recursive call moves on to the following key.
        if (next == null) {
            val nextComicId = getNextComicId()
            if (TextUtils.isEmpty(nextComicId)) {
                currentStatus = STATUS_NO_DOWN
            } else {
                if (!TextUtils.isEmpty(currentComicId))
                    cancelAllByTag(currentComicId)

                nextComicId?.let {
                    currentComicId = nextComicId
                }
                var bean: DownSelectBean? = if (downSelectMap.containsKey(currentComicId)) {
                    downSelectMap[currentComicId]
                } else {
                    null
                }
                if (bean == null) bean = DownSelectBean()
                // downingSum is reset to the new comic's queued count, e.g. 4 remaining items give
                // 4.
                if (downLoadMap.containsKey(currentComicId)) {
                    val temp = downLoadMap[currentComicId]
                    temp?.let {
                        //更新
                        bean.downingSum = it.size()
                    }
                }

                downSelectMap[currentComicId] = bean
                next()
            }
            // Runs after the recursive call returns, reporting the comic it moved to; with an
            // empty queue nextComicId is null and listeners receive an empty tag.
            onDownComicComplete(OnDownLoadProgressListener.TYPE_SUCCESS, nextComicId)
        } else {
            // netType 1 always proceeds and a higher type only with isCanDownInNet. Above 1
            // without it, the queue is snapshotted, a dialog shown and everything failed with
            // TYPE_FAIL_OTHER; 0 or below fails with TYPE_FAIL_NET.
            if (netType == 1 || (netType > 1 && isCanDownInNet)) {
                currentItemBean = next
                if (currentItemBean!!.status == STATUS_DOWNING || currentItemBean!!.status == STATUS_WAITING) {
                    currentItemBean!!.status = STATUS_DOWNING
                    //更新下载中的Bean
                    if (downSelectMap.containsKey(currentComicId)) {
                        val temp = downSelectMap[currentComicId]!!
                        temp.downingStr = currentItemBean!!.chapter_name
                    }
                    onDownNext()
                    getSource(currentItemBean!!.itemBean)
                } else {
                    downPause()
                }
            } else if (netType > 1) {
                try {
                    // The snapshot must be taken before failAll clears the live maps, so that the
                    // dialog can restore them.
                    saveTempNetChange()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                failAll(OnDownLoadProgressListener.TYPE_FAIL_OTHER)
            } else {
                failAll(OnDownLoadProgressListener.TYPE_FAIL_NET)
            }
        }
    }

    /**
     * Copies the queue, comic details and counters into the temp maps, remembers the first comic
     * and its items, and asks the user on the top activity whether to continue on mobile data. The
     * new SparseArrays hold the same item objects, so status changes made by failAll show in the
     * snapshot; the continue handler resets them all to STATUS_WAITING.
     */
    private fun saveTempNetChange() {
        var set = downLoadMap.keys
        tempDownLoadMap.clear()
        tempFirstDownList = ArrayList()
        tempComicId = ""
        if (!set.isEmpty()) {
            for (key in set) {
                val data = downLoadMap.get(key)
                val newData = SparseArray<DownLoadItemBean>()
                val size = data!!.size()
                for (i in 0 until size) {
                    val temp = data.valueAt(i)
                    temp?.let {
                        newData.append(data.keyAt(i), temp)//saveData
                        // tempComicId is set only after the first key's loop, so only the first
                        // comic's items go into tempFirstDownList.
                        if (TextUtils.isEmpty(tempComicId)) {
                            tempFirstDownList.add(temp)
                        }
                    }
                }

                if (TextUtils.isEmpty(tempComicId)) {
                    tempComicId = key
                }
                tempDownLoadMap[key] = newData
            }
        }


        set = comicNameMap.keys
        tempComicNameMap.clear()
        if (!set.isEmpty()) {
            for (key in set) {
                tempComicNameMap[key] = comicNameMap[key]!!
            }
        }

        val downSelectSet = downSelectMap.keys
        tempDownSelectMap.clear()
        if (!set.isEmpty()) {
            for (key in downSelectSet) {
                tempDownSelectMap[key] = downSelectMap[key]!!
            }
        }


        // Types 2, 3 and 4 get their own label; any other value is shown as 4G.
        var netTypeStr = "4G"

        when (netType) {
            2 -> {
                netTypeStr = "2G"
            }
            3 -> {
                netTypeStr = "3G"
            }
            4 -> {
                netTypeStr = "4G"
            }
        }

        // Without a top activity no dialog appears, the snapshot goes unused and the queue stays
        // failed.
        App.INSTANCE.appCallBack.topActivity?.let {
            it.let {
                // Confirm keeps downloads stopped and discards the snapshot; cancel, labelled as
                // continue, restores it and restarts. The dialog cannot be dismissed from outside,
                // so one of the two always runs.
                GeneralDialog(it)
                    .setSureBtnClickListener { dialog ->
                        tempDownLoadMap.clear()
                        tempComicNameMap.clear()
                        dialog.dismiss()
                    }
                    .setCancelBtnClickListener { dialog ->
                        dialog.dismiss()
                        // Continue: allows mobile downloads, copies the snapshot back, marks every
                        // restored item waiting and restarts from the first comic.
                        isCanDownInNet = true
                        downLoadMap.putAll(tempDownLoadMap)
                        comicNameMap.putAll(tempComicNameMap)
                        downSelectMap.putAll(tempDownSelectMap)

                        val set = downLoadMap.keys
                        if (!set.isEmpty()) {
                            for (key in set) {
                                val data = downLoadMap.get(key)
                                val size = data!!.size()
                                for (i in 0 until size) {
                                    val temp = data.valueAt(i)
                                    temp?.let {
                                        temp.status =
                                            STATUS_WAITING
                                    }
                                }
                            }
                        }
                        // startComic adds the list size to a downingSum that already includes
                        // those items; saving and resetting it undoes the double count, e.g. 5
                        // becomes 8 and is set back to 5.
                        val restoredBean = tempDownSelectMap[tempComicId]
                        val restoredSum = restoredBean?.downingSum ?: 0
                        startComic(tempFirstDownList, tempComicNameMap.get(tempComicId))
                        restoredBean?.downingSum = restoredSum
                        UMengHelper.getInstance().onEventPopupClick(context, "下载流量提醒", "com.daltavex.allfree.view.dialog.GeneralDialog", "继续下载", null, null, "当前为移动流量，继续下载会消耗流量哦")
                    }
                    .setMsgMode()
                    .setSureText(com.daltavex.allfree.R.string.opr_confirm).setSureTextColor(App.INSTANCE.resources.getRColor(R.color.colorWhite))
                    .setCancelText("继续下载").setCancelTextColor(App.INSTANCE.resources.getRColor(R.color.colorWhite6))
                    .setDialogMsg("你正在使用$netTypeStr" + "网络，已为你暂停缓存")
                    .setDialogCancelable(false)//不允许外部关闭dialog
                    .show()
                UMengHelper.getInstance().onPopupViewEvent(context, "com.daltavex.allfree.view.dialog.GeneralDialog", "下载流量提醒", "当前为移动流量，继续下载会消耗流量哦", "", "");

            }
        }

    }

    private fun failAll(failType: Int) {
        // Needs downHandler. Every queued item is stored as STATUS_FAIL_DOWN, every queued comic's
        // record gets STATUS_FAIL_DOWN (created with its name when missing), and listeners get one
        // completion with failType for the comic that was current.
        if (downHandler == null) return

        // The shared maps are copied and cleared on the calling thread; database writes run on a
        // background coroutine over the copies, and listeners are told on the main thread afterwards.
        val failMap = LinkedHashMap(downLoadMap)
        // The copies are shallow: failMap shares its SparseArrays and items with the queue that
        // was just cleared, so the statuses set below reach any snapshot holding them.
        val failNameMap = HashMap(comicNameMap)
        val failComicId = currentComicId
        downLoadMap.clear()
        comicNameMap.clear()
        downSelectMap.clear()
        isCanDownInNet = false
        currentStatus = STATUS_NO_DOWN
        GlobalScope.launch {
            val it = failMap.keys.iterator()
            while (it.hasNext()) {
                val k = it.next()
                KLog.e("  downLoadMap$k")

                var data: SparseArray<DownLoadItemBean>? = if (failMap.containsKey(k)) {
                    failMap.get(k)
                } else null
                if (data != null && data.size() > 0) {
                    val list = ArrayList<DownLoadItemBean>()
                    var size = data.size()
                    for (i in 0 until size) {
                        val temp = data.valueAt(i)
                        temp?.let {
                            it.status = STATUS_FAIL_DOWN
                            list.add(it)
                            KLog.e("pause " + it.chapter_name)
                        }
                    }
                    itemDao.insert(list)
                }
            }

            if (!failMap.isEmpty()) {
                for ((key) in failMap) {
                    // Empty keys get no record.
                    if (TextUtils.isEmpty(key))
                        continue

                    var bean: DownloadBean? = dao.load(key)
                    if (bean == null) {
                        bean = DownloadBean()
                        bean.comic_id = key
                        val temp = if (failNameMap.containsKey(key)) {
                            failNameMap[key]
                        } else null

                        temp?.let {
                            bean.comic_name = temp.comic_name!!
                        }
                    }
                    bean.download_time = System.currentTimeMillis()
                    bean.status = STATUS_FAIL_DOWN
                    dao.insert(bean)
                    KLog.e("failAll(boolean noNetWork)")
                }
            }

            withContext(Dispatchers.Main) {
                onDownComicComplete(failType, failComicId)
            }
        }
    }


    /**
     * A null tag is ignored and an item with an existing download_id replaces the old one. Writing
     * back an existing key keeps its place in insertion order, so re-queuing never moves a comic
     * later.
     */
    private fun putDownLoad(tag: String?, bean: DownLoadItemBean) {
        tag?.let {
            var data: SparseArray<DownLoadItemBean>? = if (downLoadMap.containsKey(tag)) {
                downLoadMap.get(tag)
            } else null
            if (data == null) {
                data = SparseArray()
            }
            data.put(bean.download_id, bean)
            downLoadMap[tag] = data
        }
    }

    /**
     * Drops a comic's whole queue; if that empties the queue, the service goes idle and reports
     * completion. comicNameMap and downSelectMap entries are kept.
     */
    private fun cancelAllByTag(tag: String?) {
        if (tag == null) return
        var data: SparseArray<DownLoadItemBean>? = if (downLoadMap.containsKey(tag)) {
            downLoadMap.get(tag)
        } else null
        if (data != null) {
            downLoadMap.remove(tag)
            data.clear()
        }
        if (downLoadMap.isEmpty()) {
            currentStatus = STATUS_NO_DOWN
            onDownComicComplete(OnDownLoadProgressListener.TYPE_SUCCESS, tag)
        }
    }


    /**
     * 删除单笔任务
     * @param tag
     * @param bean
     */
    @Synchronized
    private fun cancelDownLoad(tag: String?, bean: DownLoadItemBean?) {
        cancelDownLoad(tag, bean, false)
    }

    /**
     * 删除单笔任务
     * @param tag
     * @param bean
     */
    @Synchronized
    private fun deleteDownLoad(tag: String?, bean: DownLoadItemBean?) {
        cancelDownLoad(tag, bean, true)
    }

    /**
     * 删除单笔任务
     * @param tag
     * @param bean
     */
    @Synchronized
    private fun cancelDownLoad(tag: String?, bean: DownLoadItemBean?, isDelete: Boolean) {
        // A null item or tag only reports completion for the current comic. Otherwise the item
        // leaves its comic; the comic's last item writes a comic record from that item's status
        // and removes the comic, and an empty queue resets to idle, with isCompleteComic keeping
        // the callback to one per call. This and its two wrappers lock on the service instance.
        if (bean == null || tag == null) {
            onDownComicComplete(OnDownLoadProgressListener.TYPE_SUCCESS, currentComicId)
        } else {
            var data: SparseArray<DownLoadItemBean>? = if (downLoadMap.containsKey(tag)) {
                downLoadMap.get(tag)
            } else null
            if (data != null) {
                var isCompleteComic = false
                val temp = data.get(bean.download_id)
                temp?.let {
                    data.delete(temp.download_id)
                }

                if (data.size() == 0) {//删除整个comicId
                    isCompleteComic = true
                    downLoadMap.remove(tag)
                    KLog.e("$tag  $currentComicId  ${bean.status}")
                    saveDownPause(bean.status, if (comicNameMap.containsKey(tag)) {
                        comicNameMap[tag]
                    } else {
                        null
                    })
                    removeComicId(tag)
                    onDownComicComplete(OnDownLoadProgressListener.TYPE_SUCCESS, tag)
                }

                if (downLoadMap.isEmpty()) {
                    currentStatus = STATUS_NO_DOWN
                    comicNameMap.clear()
                    downSelectMap.clear()
                    isCanDownInNet = false
                    if (!isCompleteComic)//保证会调用一次
                        onDownComicComplete(OnDownLoadProgressListener.TYPE_SUCCESS, tag)
                }
            }

            // Repeated so that the service also goes idle when the tag had no entry.
            if (downLoadMap.isEmpty()) {
                currentStatus = STATUS_NO_DOWN
            }
        }
    }


    /**
     * True only while the item's download_id is still queued under that comic.
     */
    fun checkDownLoad(tag: String?, bean: DownLoadItemBean?): Boolean {
        if (bean != null && tag != null) {
            var data: SparseArray<DownLoadItemBean>? = if (downLoadMap.containsKey(tag)) {
                downLoadMap.get(tag)
            } else null
            if (data != null) {
                var temp: DownLoadItemBean? = null
                temp = data.get(bean.download_id)
                if (temp != null) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * Returns the first downing or waiting item in ascending download_id order, deleting the other
     * items it passes; e.g. with id 3 paused and id 7 waiting, 3 is deleted and 7 returned. A
     * clone is iterated so the deletions don't shift indices.
     */
    private fun getNextDownLoad(tag: String?): DownLoadItemBean? {
        if (tag != null) {
            var data: SparseArray<DownLoadItemBean>? = null
            if (downLoadMap.isEmpty()) return null
            if (downLoadMap.containsKey(tag)) {
                data = downLoadMap.get(tag)
            }


            if (data != null) {

                val clone = data.clone()
                val size = clone.size()
                for (i in 0 until size) {
                    val itemBean = clone.valueAt(i)
                    itemBean?.let {
                        if (it.status == STATUS_DOWNING || it.status == STATUS_WAITING)
                            return it
                        else
                            data.delete(it.download_id)
                    }
                }

            }
        }
        return null
    }


    /**
     * position is an index into the SparseArray's key order, not a download_id.
     */
    private fun getItemDownLoad(tag: String?, position: Int): DownLoadItemBean? {
        if (tag != null) {
            var data: SparseArray<DownLoadItemBean>? = if (downLoadMap.containsKey(tag)) {
                downLoadMap.get(tag)
            } else {
                null
            }
            return data?.valueAt(position)
        }
        return null
    }


    /**
     * First key in insertion order, i.e. the earliest-queued comic still present; null for an
     * empty queue.
     */
    private fun getNextComicId(): String? {
        if (downLoadMap.isEmpty() || downLoadMap.size == 0) return null
        var next = ""
        val iterator = downLoadMap.entries.iterator()
        if (iterator.hasNext()) {
            val entry = iterator.next()
            next = entry.key
        }
        return next
    }

    /**
     * Returns the live SparseArray, so changes by callers alter the queue itself.
     */
    fun getDownListByTag(tag: String?): SparseArray<DownLoadItemBean>? {
        return if (tag != null && downLoadMap.containsKey(tag))
            downLoadMap[tag]
        else null
    }

    /**
     * Live key view that changes together with the queue.
     */
    fun getDownLoadMapSet(): Set<String> {
        return downLoadMap.keys
    }

    fun getComicNameMap(): Map<String, ComicDBean> {
        return comicNameMap
    }

    /**
     * Stores the current item as failed before telling listeners.
     */
    private fun onDownFail() {
        currentItemBean?.let {
            it.status = STATUS_FAIL_DOWN
            itemDao.insert(it)
        }
        progressListenerList.forEach {
            it.onDownLoadFail(this, currentComicId, currentItemBean!!)
        }
    }

    private fun onDownPause() {
        progressListenerList.forEach {
            it.onDownLoadPause(this, currentComicId, currentItemBean!!)
        }
    }

    /**
     * Raises downedNum for the current comic in both counter maps; in downingMap downingSum also
     * drops by one, floored at 0, so 0 would become -1 and is set back to 0.
     */
    private fun onDownSuccess() {
        if (downSelectMap.containsKey(currentComicId)) {
            val temp = downSelectMap[currentComicId]!!
            temp.downedNum++
        }
        if (downingMap.containsKey(currentComicId)) {
            val temp = downingMap[currentComicId]
            temp?.let {
                it.downedNum++
                it.downingSum--
                if (it.downingSum < 0) it.downingSum = 0
            }
        }
        progressListenerList.forEach {
            it.onDownLoadSuccess(this, currentComicId, currentItemBean!!)
        }
    }

    private fun onDownProgress(position: Int, sum: Int) {
        progressListenerList.forEach {
            it.onDownLoadProgress(this, currentItemBean!!, position, sum)
        }
    }

    private fun onDownNext() {
        progressListenerList.forEach {
            it.onDownLoadNext(this, currentComicId, currentItemBean!!)
        }
    }

    /**
     * Toasts only for space and network failures; listeners always get the call, with an empty
     * string for a null tag.
     */
    internal fun onDownComicComplete(reasonType: Int, tag: String?) {
        if (reasonType == OnDownLoadProgressListener.TYPE_FAIL_ZONE)
            toast(R.string.down_fail_no_zone)
        else if (reasonType == OnDownLoadProgressListener.TYPE_FAIL_NET)
            toast(R.string.down_fail_no_net)
        progressListenerList.forEach {
            it.onDownLoadComicComplete(this, tag ?: "", reasonType)
        }
    }

    private fun onDownComicStart() {
        progressListenerList.forEach {
            it.onDownLoadComicStart(this, currentComicId)
        }
    }


    /**
     * Kept as fields so stopDown and stopComic can cancel pending posts by identity; both end in
     * next, which advances the queue.
     */
    private val failRun = Runnable {
        onDownFail()
        next()
    }

    private val successRun = Runnable {
        onDownSuccess()
        next()
    }

    /**
     * Fail handling and the move to the next item happen 500 ms later on the handler.
     */
    private fun downFail() {
        downHandler?.postDelayed(failRun, 500)
    }

    /**
     * A pause skips the delay and advances at once.
     */
    private fun downPause() {
        onDownPause()
        next()
    }

    private fun downSuccess() {
        downHandler?.postDelayed(successRun, 500)
    }

    val CHANGE_CACHE = 2
    val CHECK_PIC_SIZE = 1
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the service. CHECK_PIC_SIZE accepts the current item only with a positive
     * download_size: it stores the item and updates the comic record, and an exception there fails
     * the whole queue as out of space; a size of 0 or less counts as a failed chapter.
     */
    private var downHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                CHECK_PIC_SIZE -> {
                    if (currentItemBean!!.download_size > 0) {
                        try {
                            itemDao.insert(currentItemBean!!)
                            saveDownLoadBean(currentItemBean)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            failAll(OnDownLoadProgressListener.TYPE_FAIL_ZONE)
                        }
                    } else {
                        downFail()
                    }
                }

                CHANGE_CACHE -> {
                    toast("更改成功")
                }
            }
        }
    }

    /**
     * The network dialog also grants this; it is cleared whenever the queue is emptied or failed.
     */
    fun setCanDownInNet(canDownInNet: Boolean) {
        isCanDownInNet = canDownInNet
    }

    /**
     * comicId must not be null because of the !!; the marker is consumed by the next saveDownPause
     * for that comic.
     */
    fun setTempDeleteComicId(comicId: String?) {
        tempDeleteComicId = comicId!!
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration made in onCreate.
        unregisterReceiver(netWorkReceiver)
    }

    /**
     * Status codes stored both on queued items and on comic records.
     */
    companion object {
        const val STATUS_NO_DOWN = 0
        const val STATUS_DOWNING = 1
        const val STATUS_WAITING = 2
        const val STATUS_PAUSE = 3
        const val STATUS_DOWNLOAD = 4
        const val STATUS_FAIL_DOWN = 5

        const val CHANGE_CACHE = 2
        const val CHECK_PIC_SIZE = 1
        /**
         * Shared by all instances and refreshed by the connectivity receiver; 0 is treated as no
         * network, and 1 is the only type that downloads without isCanDownInNet.
         */
        var netType = 1//网络改变时初始化
    }

}
