/*
 * Loads pages for the given chapter on the IO dispatcher and appends them after the current
 * readBeanList, then sets dataLoadView to 1 when pages were added.
 */
package com.daltavex.allfree.ui.reader.viewmodel

import com.daltavex.allfree.model.ChapterBean
import com.daltavex.allfree.model.ReadBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ReaderPagerFragViewModel.questBottom(prevChapter: ChapterBean?) {
    val beanList = withContext(Dispatchers.IO) {
        loadPrevChapterReadBeans(prevChapter)
    }
    if (beanList != null && beanList.size > 0) {
        val list = ArrayList<ReadBean>()
        // A new list is built and assigned instead of changing the current one in place;
        // readBeanList must already hold a list, or the !! throws.
        list.addAll(readBeanList.value!!)
        list.addAll(beanList)
        readBeanList.value = list
        dataLoadView.value = 1
    } else {
        // Reached when loading returned null or an empty list; the existing pages stay as they
        // are.
        dataLoadView.value = 2
    }
}
