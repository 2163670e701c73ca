/*
 * Chooses which chapter to open, then calls viewModel.initComicData(comic_id, chapter_id, true)
 * exactly once. If a chapter id is already set, or there is no comic id, it calls straight
 * through. Otherwise it reads the comic's history record on the IO dispatcher and takes its
 * chapter id first.
 */
package com.daltavex.allfree.ui.reader

import android.text.TextUtils

import com.daltavex.allfree.ext.utils.KODE

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 协程体：初始化漫画数据
 */
internal class InitComicDataCoroutine(
    private val fragment: ReaderPagerFragment
) {
    suspend operator fun invoke() {
        if (!TextUtils.isEmpty(fragment.chapter_id) || TextUtils.isEmpty(fragment.comic_id)) {
            // 1. 已有章节id或没有漫画id，直接初始化
            fragment.viewModel.initComicData(fragment.comic_id, fragment.chapter_id, true)
        } else {
            // 2. 从阅读历史中取章节id
            val bean = withContext(Dispatchers.IO) {
                KODE.DBA.historyDao().loadByComicId(fragment.comic_id)
            }
            // If there is no history record or its chapter id is empty, chapter_id stays as it
            // was.
            if (!TextUtils.isEmpty(bean?.chapter_id)) {
                fragment.chapter_id = bean?.chapter_id!!
            }
            fragment.viewModel.initComicData(fragment.comic_id, fragment.chapter_id, true)
        }
    }
}
