/*
 * Moves the reader to a chapter looked up by id in chapterMap, loading its pages on the IO
 * dispatcher. It then records that chapter as the comic's top_chapter and replaces readBeanList
 * with a header entry followed by the pages.
 */
package com.daltavex.allfree.ui.reader.viewmodel

import com.daltavex.allfree.model.ReadBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ReaderPagerFragViewModel.switchChapter(chapterId: String) {
    // A missing comic or an unknown chapter id returns early, leaving every value unchanged.
    if (comicDBean?.value == null) {
        return
    }
    if (!chapterMap.containsKey(chapterId))
        return
    val chapter = chapterMap[chapterId]
    val list = withContext(Dispatchers.IO) {
        getChapterReadBeanList(comicDBean?.value, chapter)
    }
    comicDBean.value!!.top_chapter = chapter
    // Assigning the same object again re-emits it, so observers see the changed top_chapter.
    comicDBean.value = comicDBean.value

    val beans = ArrayList<ReadBean>()
    val readbean = ReadBean(chapter?.chapter_id)
    // The type-10 entry comes first and holds the page count, which is 0 when loading returned
    // null.
    readbean.type = 10
    readbean.comicId = comicId
    readbean.size = list?.size ?: 0
    readbean.comicBean = comicDBean.value!!
    readbean.chapterBean = chapter
    beans.add(readbean)
    if (list != null)
        beans.addAll(list)
    readBeanList.value = beans
    dataLoadView.value = 1
}
