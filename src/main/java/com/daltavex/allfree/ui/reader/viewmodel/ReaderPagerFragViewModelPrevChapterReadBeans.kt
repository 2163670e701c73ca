/*
 * Builds page beans for the previous chapter from the comic already held in comicDBean, without a
 * new fetch.
 */
package com.daltavex.allfree.ui.reader.viewmodel

import com.daltavex.allfree.model.ChapterBean
import com.daltavex.allfree.model.ReadBean

/**
 * 获取上一章节的阅读数据
 */
suspend fun ReaderPagerFragViewModel.loadPrevChapterReadBeans(prevChapter : ChapterBean?) :List<ReadBean>?{
    val chapterReadBeanList = getChapterReadBeanList(comicDBean.value, prevChapter)
    return chapterReadBeanList
}
