/*
 * Holds the reader pager's state: the loaded comic, its ordered chapter list with an index by
 * chapter id, the flat list of page items shown, barrage entries and hot searches. initComicData
 * records the comic id, requests two ad beans, clears the chapter list and starts loading;
 * initChapterBeans then fills chapterList and chapterMap, which getNextChapter and the
 * last-chapter check depend on. questBottom finds the chapter after the one an item belongs to,
 * builds its items with getChapterReadBeanList from downloaded paths and server image URLs,
 * appends them to readBeanList and fetches barrage for them. With no next chapter it asks the top
 * reader activity for another comic and restarts initComicData.
 */
package com.daltavex.allfree.ui.reader.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.daltavex.allfree.App
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.model.BarrageBean
import com.daltavex.allfree.model.ChapterBean
import com.daltavex.allfree.model.ComicDBean
import com.daltavex.allfree.model.DownLoadItemBean
import com.daltavex.allfree.model.HotSearchBean
import com.daltavex.allfree.model.OpenAdvBean
import com.daltavex.allfree.model.ReadBean
import com.daltavex.allfree.model.WanMsgResponse
import com.daltavex.allfree.ui.reader.BaseReaderActivity
import com.daltavex.allfree.ui.reader.repository.ReaderPagerFragRepository
import com.daltavex.allfree.utils.AdvUpHelper
import kotlinx.coroutines.GlobalScope
import com.daltavex.allfree.ui.reader.viewmodel.sendBarrage as postBarrage
import com.daltavex.allfree.ui.reader.viewmodel.switchChapter as switchChapterData
import kotlinx.coroutines.launch

class ReaderPagerFragViewModel constructor(val repo: ReaderPagerFragRepository) :
    BaseViewModel() {
    val comicDBean = MutableLiveData<ComicDBean>()
    val readBeanList = MutableLiveData<List<ReadBean>>()
    val readBarrageList = MutableLiveData<Map<String, BarrageBean>>()
    /**
     * Keyed by chapter_id and filled by initChapterBeans; it is never cleared here, so ids from an
     * earlier comic stay until a later bean with the same id overwrites them.
     */
    var chapterMap = mutableMapOf<String, ChapterBean>()
    /**
     * Each bean's index here is also written to its position field, and getNextChapter and the
     * isLast check rely on the two agreeing.
     */
    var chapterList: MutableList<ChapterBean> = ArrayList()
    /**
     * Set by initComicData and passed to getBarrage after a next chapter loads.
     */
    var comicId: String = ""
    val hotList = MutableLiveData<List<HotSearchBean>>()

    //广告
    var openAdvBean: OpenAdvBean? = null
    /**
     * Set by the ad callbacks in initComicData; getChapterReadBeanList adds ad items only if these
     * fields are non-null at the moment a chapter is built.
     */
    var openVideoAdvBean: OpenAdvBean? = null
    //当前

    var currentReadBean: ReadBean? = null
    //切换章节
    fun switchChapter(chapterId: String) {
        // The chapter of the loaded comic replaces the list (ReaderPagerFragViewModelSwitchChapter).
        launch { switchChapterData(chapterId) }
    }
    //这里初始化数据
    fun initComicData(comicId: String, chapterId: String, force: Boolean = false) {
        this.comicId = comicId
        AdvUpHelper.getInstance().getSDKReadCommentAdv(object : AdvUpHelper.AdvCallBack {

            override fun onResponseAdvCallBack(data: Any?) {
                // A result that is not an OpenAdvBean is ignored and leaves the field as it was.
                when (data) {
                    is OpenAdvBean -> openAdvBean = data
                }
            }

        })

        AdvUpHelper.getInstance().getSDKVideoCommentLast(object : AdvUpHelper.AdvCallBack {

            override fun onResponseAdvCallBack(data: Any?) {
                when (data) {
                    is OpenAdvBean -> openVideoAdvBean = data
                }
            }

        })

        // Cleared first because initChapterBeans appends; without this, chapters of the previous
        // comic would mix with the new ones.
        chapterList.clear()
        launch {
            //获取漫画信息 (ReaderPagerFragViewModelLoadComicData)
            loadComicData(comicId, chapterId, force)
        }
    }

    /**
     * 填充章节bean数据
     */
    fun initChapterBeans(comicDBean: ComicDBean?) {
        if (comicDBean == null) {
            return
        }
        // Chapters are appended, not replaced, so the caller must clear chapterList beforehand, as
        // initComicData does.
        if (comicDBean.chapters != null && (comicDBean.chapters?.size ?: 0) > 0) {
            chapterList.addAll(comicDBean.chapters!!)
        }
        //数据插入
        chapterList.forEachIndexed { position: Int, bean: ChapterBean ->
            bean.position = position
            // A null chapter_id throws here; a repeated id keeps the later bean in the map.
            chapterMap[bean.chapter_id!!] = bean
        }
    }


    /**
     * Returns null when the comic is null, its comic_id is empty or the chapter is null; otherwise
     * builds items first from a downloaded record, then reconciles them with the server's image
     * list.
     */
    suspend fun getChapterReadBeanList(comic: ComicDBean?, chapter: ChapterBean?): List<ReadBean>? {
        comic?.let {
            if (TextUtils.isEmpty((comic.comic_id)) || chapter == null) {
                return null
            }
            val readList = ArrayList<ReadBean>()
            val downloadBean: DownLoadItemBean? = KODE.DBA.downloadItemDao()
                .loadByComicIdAndChapterId(comic.comic_id!!, chapter.chapter_id!!)
            if (downloadBean != null) {
                // Paths and URLs are paired by index: with 3 paths and 2 URLs the third item gets
                // no url. Splitting an empty string yields one empty element, so an empty paths
                // field still makes one item.
                val pathList = downloadBean.paths.split(Constants.SPLIT)
                val urlList = downloadBean.urls.split(Constants.SPLIT)
                pathList.forEachIndexed { itemPosition, itemInfo ->
                    val readBean = ReadBean(chapter.chapter_id)
                    readBean.chapter_name = chapter.chapter_name
                    readBean.chapterBean = chapter
                    readBean.itemPosition = itemPosition
                    readBean.path = itemInfo
                    if (itemPosition < urlList.size) {
                        readBean.url = urlList[itemPosition]
                    }
                    readBean.comicId = comic.comic_id!!
                    readBean.size = pathList.size
                    readBean.comicBean = comic
                    readList.add(readBean)
                }
            }

            // The server is asked even when the chapter was downloaded.
            val chapterInfo = repo.getChapterImageList(comic.comic_id!!, chapter.chapter_id!!)
            // Server URLs overwrite the downloaded beans only when the counts match, e.g. 12 paths
            // and 12 images; otherwise the server images replace them as new beans.
            if (!chapterInfo?.data.isNullOrEmpty() && readList.size == chapterInfo!!.data!!.size) {
                chapterInfo.data!!.forEachIndexed { itemPosition, itemInfo ->
                    val readBean = readList[itemPosition]
                    readBean.chapter_name = chapter.chapter_name
                    readBean.chapterBean = chapter
                    readBean.itemPosition = itemPosition
                    readBean.url = itemInfo ?: ""
                    readBean.comicId = comic.comic_id!!
                    readBean.size = chapterInfo.data!!.size
                    readBean.comicBean = comic
                }
            } else {
                // When the server returned nothing, the downloaded items are kept unchanged.
                if (!chapterInfo?.data.isNullOrEmpty()) readList.clear()
                chapterInfo?.data?.forEachIndexed { itemPosition, itemInfo ->
                    val readBean = ReadBean(chapter.chapter_id)
                    readBean.chapter_name = chapter.chapter_name
                    readBean.chapterBean = chapter
                    readBean.itemPosition = itemPosition
                    readBean.url = itemInfo ?: ""
                    readBean.comicId = comic.comic_id!!
                    readBean.size = chapterInfo.data!!.size
                    readBean.comicBean = comic
                    readList.add(readBean)
                }
            }

            // The trailing items are added only when the server returned images, so a chapter
            // known only from the download gets no end item and no ad items.
            if (!chapterInfo?.data.isNullOrEmpty()) {
                //插入最后章节一个item
                val readBeanEnd = ReadBean(chapter.chapter_id)
                readBeanEnd.chapter_name = chapter.chapter_name
                readBeanEnd.chapterBean = chapter
                // One past the last page, e.g. 12 for pages 0 to 11.
                readBeanEnd.itemPosition = chapterInfo!!.data!!.size
                readBeanEnd.comicId = comic.comic_id!!
                readBeanEnd.size = chapterInfo.data!!.size
                readBeanEnd.comicBean = comic
                readBeanEnd.type = 20
                // Compares the position set by initChapterBeans with the last index, e.g. position
                // 9 of 10 chapters.
                readBeanEnd.isLast = chapter.position == chapterList.size - 1
                readList.add(readBeanEnd)
                // After the end item (type 20) the video ad item (type 40) comes before the other
                // ad item (type 30).
                if (openVideoAdvBean != null){
                    val openAdvItem = ReadBean(chapter.chapter_id)
                    openAdvItem.chapter_name = chapter.chapter_name
                    openAdvItem.chapterBean = chapter
                    openAdvItem.itemPosition = chapterInfo.data!!.size
                    openAdvItem.comicId = comic.comic_id!!
                    openAdvItem.size = chapterInfo.data!!.size
                    openAdvItem.comicBean = comic
                    openAdvItem.type = 40
                    openAdvItem.openAdvBean = openVideoAdvBean
                    readList.add(openAdvItem)
                }
                if (openAdvBean != null){
                    val openAdvItem = ReadBean(chapter.chapter_id)
                    openAdvItem.chapter_name = chapter.chapter_name
                    openAdvItem.chapterBean = chapter
                    openAdvItem.itemPosition = chapterInfo.data!!.size
                    openAdvItem.comicId = comic.comic_id!!
                    openAdvItem.size = chapterInfo.data!!.size
                    openAdvItem.comicBean = comic
                    openAdvItem.type = 30
                    openAdvItem.openAdvBean = openAdvBean
                    readList.add(openAdvItem)
                }
            }
            // May be empty when nothing was downloaded and the server returned no images.
            return readList
        }
        return null
    }

    //这里开始预加载下个章节
    fun questBottom(bean: ReadBean) {
        //章节item预加载 下个章节
        val comicId = bean.comicId
        if (bean.chapterBean == null || TextUtils.isEmpty(comicId)) {
            // State 2 signals a failed load, the same value used when the next chapter yields no
            // items.
            dataLoadView.value = 2
            return
        }
        val chapterBean = bean.chapterBean!!
        val nextChapter = this.getNextChapter(chapterBean)
        if (nextChapter == null) {
            // Only a BaseReaderActivity on top can supply the next comic; initComicData with an
            // empty chapter id resets chapterList, and no load state is set on this path.
            val activity = App.INSTANCE.appCallBack.topActivity
            if (activity is BaseReaderActivity) {
                val nextCid = activity.getNextComicId()
                if (!TextUtils.isEmpty(nextCid)) {
                    initComicData(nextCid!!, "")
                }
            }
            return
        }
        launch {
            // Loads against the comic held in comicDBean; bean.comicId is only checked above, not
            // used here.
            val readBeans = getChapterReadBeanList(this@ReaderPagerFragViewModel.comicDBean.value, nextChapter)
            if (readBeans.isNullOrEmpty()) {
                //读取失败
                dataLoadView.postValue(2)
            } else {
                // Appended after the pages shown, and state 1 clears the fragment's loadmore flag.
                readBeanList.value = (readBeanList.value ?: emptyList()) + readBeans!!
                dataLoadView.value = 1
                // The size passed counts the end item and any ad items, not only pages.
                getBarrage(this@ReaderPagerFragViewModel.comicId, nextChapter.chapter_id!!, readBeans.size)
            }
        }
    }

    private fun getNextChapter(item: ChapterBean): ChapterBean? {
        // indexOf uses equals; an item not in the list gives -1, which is kept and rejected below.
        // With 5 chapters, index 4 gives 5, which is out of range, so null is returned.
        val position = chapterList.indexOf(item)
        var getPosition = if (position > -1) {
            position + 1
        } else {
            position
        }
        if (getPosition >= chapterList.size || getPosition < 0) {
            //无效
            return null
        }
        return chapterList[getPosition]
    }

    //获取弹幕
    fun getBarrage(comicId: String, chapterId: String,  size: Int) {
        launch {
            BarrageFetch(this@ReaderPagerFragViewModel, comicId, chapterId, size).load()
        }
    }

    //弹幕发送
    fun sendBarrage(readBean: ReadBean, content: String, callback: (WanMsgResponse<String>?) -> Unit) {
        launch {
            // Nothing is sent when the item has no chapter, and the callback is not invoked in
            // that case. The callback gets the server's answer (null when none came).
            if (readBean.chapterBean != null)
                postBarrage(readBean, content, callback)
        }
    }

    //同一条目不重复保存阅读记录
    fun saveHistoryToLocal(item: ReadBean?, isClear: Boolean = false) {
        if (item?.chapterBean == null) return
        if (isClear) currentReadBean = null
        // Equality with currentReadBean stops repeated saves of the same item; isClear forgets it
        // so the same item is saved again.
        if (currentReadBean == item)
            return
        currentReadBean = item
        // GlobalScope is not tied to the ViewModel, so the save keeps running after the ViewModel
        // is cleared.
        GlobalScope.launch {
            repo.saveReadHistory(
                item!!.chapterBean!!,
                item.itemPosition,
                item.comicId
            )
        }
    }

    //热搜
    fun getHotData() {
        launch {
            HotDataFetch(this@ReaderPagerFragViewModel).load()
        }
    }
}
