/*
 * Loads a comic for the reader and appends one chapter's pages to readBeanList. The response is
 * fetched on the IO dispatcher, falls back to a downloaded copy, and feeds initChapterBeans. The
 * requested chapter, or else the first one, is expanded into page beans. A header bean and those
 * pages are then published, and dataLoadView reports the outcome.
 */
package com.daltavex.allfree.ui.reader.viewmodel

import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.ChapterBean
import com.daltavex.allfree.model.ReadBean
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.utils.DownCacheUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

//获取漫画数据为空时 降为漫画下载路径读取
suspend fun ReaderPagerFragViewModel.loadComicData(comicId: String, chapterId: String, force: Boolean) {
    val wan = withContext(Dispatchers.IO) {
        val resp = repo.getComicBean(comicId)
        // A missing body falls back to the downloaded copy, wrapped with status 0 so that it
        // passes the status check below.
        if (resp?.data == null) {
            val comicDBean = DownCacheUtils.getComicBeanFromDownLoad(comicId)
            if (comicDBean != null) {
                val wanResponse = WanResponse(status = 0, data = comicDBean)
                initChapterBeans(wanResponse.data)
                wanResponse
            } else {
                // With neither source, resp goes on as it is; a null result ends in the
                // empty-chapters branch.
                initChapterBeans(resp?.data)
                resp
            }
        } else {
            initChapterBeans(resp.data)
            resp
        }
    }
    //请求状态不为0 视为失败
    if (wan != null && wan.status != 0) {
        coroutineScope {
            dataLoadView.value = 2
        }
        return
    }
    val chapters = wan?.data?.chapters
    val chapterReadBeanList: List<ReadBean>?
    val curReadChapterBean: ChapterBean?
    if (chapters.isNullOrEmpty()) {
        coroutineScope {
            dataLoadView.value = 2
        }
        return
    } else {
        // An unknown chapterId falls back to the first chapter.
        curReadChapterBean = if (chapterMap.containsKey(chapterId)) {
            chapterMap[chapterId]
        } else {
            wan?.data?.chapters?.get(0)
        }
        chapterReadBeanList = withContext(Dispatchers.IO) {
            getChapterReadBeanList(wan?.data, curReadChapterBean)
        }
    }
    wan.executeResponse({
        if (curReadChapterBean != null) {
            if (wan?.data != null) {
                wan.data?.top_chapter = curReadChapterBean
            }
        }
        comicDBean.value = wan?.data
        val value: List<ReadBean>? = readBeanList.value
        val tempList = mutableListOf<ReadBean>()
        // Unless force is set, pages already loaded stay ahead of the new chapter; force replaces
        // the list.
        if (!force && value != null) tempList.addAll(value)
        // A header bean of type 10 records the chapter and its page count ahead of the pages: 20
        // pages give size 20.
        val chapterReadBean = ReadBean(curReadChapterBean?.chapter_id)
        chapterReadBean.type = 10
        chapterReadBean.comicId = comicId
        chapterReadBean.size = chapterReadBeanList?.size ?: 0
        chapterReadBean.comicBean = wan?.data
        chapterReadBean.chapterBean = curReadChapterBean
        tempList.add(chapterReadBean)
        chapterReadBeanList?.let { collectionList ->
            tempList.addAll(collectionList)
        }
        readBeanList.value = tempList
        dataLoadView.value = 1
    }, { dataLoadView.value = 2 })
}
