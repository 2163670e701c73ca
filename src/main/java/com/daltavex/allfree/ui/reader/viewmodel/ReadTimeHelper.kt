/*
 * Counts reading ticks for a comic reader and reports them per chapter through
 * UMengHelper.updateComicRead. Callers advance the counters with addReadTime and addRealTime,
 * while changeChapterPostRead or changeTabPostRead record the current chapter and comic. Each
 * report, whether on chapter change, pause or the 30-tick check, sends the recorded chapter's
 * counts and the number of distinct ReadBeans seen, then clears those per-chapter counters.
 * Nothing is reported until a chapter has been recorded, because every report path first checks
 * lastChapterBean.
 */
package com.daltavex.allfree.ui.reader.viewmodel

import android.text.TextUtils
import com.daltavex.allfree.model.ChapterBean
import com.daltavex.allfree.model.ReadBean
import com.daltavex.allfree.utils.UMengHelper
import com.socks.library.KLog

class ReadTimeHelper {
    private var read_time = 0
    private var real_read_time = 0
    private var real_read_time_total = 0
    private var real_read_time_all = 0
    private var real_read_time_total_system: Long = 0
    /**
     * A value of -1 or 0 turns off the 30-tick report in addRealTime; only a positive value turns
     * it on.
     */
    var countDownTime: Long = -1

    /**
     * Holds the distinct ReadBeans for the current chapter, so equal beans count once in the
     * reported size.
     */
    private val set: MutableSet<ReadBean> = mutableSetOf()

    private var lastChapterBean: ChapterBean? = null

    fun addReadTime() {
        read_time++
    }

    val totalRealTime: Int
        get() {
            return real_read_time_total
        }

    val allRealTime: Int
        get() {
            return real_read_time_all
        }

    fun resetTotalRealTime() {
        real_read_time_total = 0
    }

    fun addRealTime(u_rr_points: Int = 0) {
        // real_read_time is cleared at each report, the total only by resetTotalRealTime, and the
        // all-time count never.
        real_read_time++
        real_read_time_total++
        real_read_time_all++
        // While a countdown is active, report once 30 ticks have accumulated
        if (countDownTime > 0 && real_read_time_total >= 30) {
            // change30realTime does not clear real_read_time_total, so every later tick reports
            // again until resetTotalRealTime runs.
            change30realTime(u_rr_points)
        }
    }

    fun addComicReadTime(comicId: String = "") {
        if (!TextUtils.isEmpty(comicId)) {
            var count = 0
            if (comicTimeMap.containsKey(comicId)) {
                count = comicTimeMap[comicId] ?: 0
            }
            // Example: two calls with "c1" leave 2, and an empty id is ignored.
            comicTimeMap[comicId] = 1 + count
        }
    }

    fun getComicReadTime(comicId: String = ""): Int {
        if (!TextUtils.isEmpty(comicId)) {
            if (comicTimeMap.containsKey(comicId)) {
                return comicTimeMap[comicId] ?: 0
            }
        }
        return 0
    }


    private var lastComicId: String = ""
    private val comicTimeMap = HashMap<String, Int>()

    fun addReadBean(bean: ReadBean?) {
        if (bean == null) return
        set.add(bean)
    }

    fun changeChapterPostRead(bean: ReadBean?) {
        if (bean == null) return
        if (lastChapterBean != null) {
            // The first call only records the chapter; later calls report the previous one only
            // when the id differs, so moving from chapter 5 to 6 sends chapter 5's counts.
            if (lastChapterBean!!.chapter_id != bean.chapterBean?.chapter_id) {
                UMengHelper.getInstance().updateComicRead(lastComicId, lastChapterBean!!.chapter_id, read_time, set.size, real_read_time, 0)
                KLog.e("real_read_time:$real_read_time  read_time:$read_time  size:${set.size}")
                set.clear()
                read_time = 0
                real_read_time = 0
            }
        }
        lastChapterBean = bean.chapterBean
        lastComicId = bean.comicId
    }

    fun changeTabPostRead(bean: ReadBean?) {
        if (bean == null) return
        if (lastChapterBean != null) {
            if (lastChapterBean!!.chapter_id != bean.chapterBean?.chapter_id) {
                UMengHelper.getInstance().updateComicRead(lastComicId, lastChapterBean!!.chapter_id, read_time, set.size, real_read_time, 0)
                KLog.e("real_read_time:$real_read_time  read_time:$read_time  size:${set.size}")
                set.clear()
                read_time = 0
                real_read_time = 0
            }
        }
        lastChapterBean = bean.chapterBean
        lastComicId = bean.comicId
    }

    fun postReadByPause() {
        if (lastChapterBean != null) {
            // Reports even when the chapter is unchanged, and keeps lastChapterBean so later ticks
            // still belong to it.
            UMengHelper.getInstance().updateComicRead(lastComicId, lastChapterBean!!.chapter_id, read_time, set.size, real_read_time, 0)
            KLog.e("real_read_time:$real_read_time  read_time:$read_time  size:${set.size}")
            set.clear()
            read_time = 0
            real_read_time = 0
        }
    }

    fun change30realTime(u_rr_points: Int = 0) {
        if (lastChapterBean == null) return
        // Only this path forwards u_rr_points; the other reports pass 0.
        UMengHelper.getInstance().updateComicRead(lastComicId, lastChapterBean!!.chapter_id, read_time, set.size, real_read_time,u_rr_points)
        KLog.e("real_read_time:$real_read_time  read_time:$read_time  size:${set.size}")
        set.clear()
        read_time = 0
        real_read_time = 0
    }

    fun getSystemTime(): Long {
        // Integer division by 1000 truncates, so 45500 gives 45.
        return real_read_time_total_system / 1000
    }

    fun setSystemTime(time: Long) {
        real_read_time_total_system = time
    }


    companion object {
        /**
         * Single shared instance, so every caller that uses it updates the same counters.
         */
        val INSTANCE = ReadTimeHelper()
    }
}
