/*
 * Drives reader-page behaviour from RecyclerView scroll events, and acts only while this fragment
 * is the activity's current page. Changes of scroll state pause danmu views while dragging,
 * refresh them otherwise, and stamp the idle time. Each scroll adds to totalDy; past 300dp the
 * page counts as reading, which enables zoom gestures, toggles the control bar, sends the read
 * event once and saves history. The listener also notices when the first visible item belongs to
 * another comic and trims the list to that comic. It triggers load-more near the end and updates
 * the control bar's danmu count.
 */
package com.daltavex.allfree.ui.reader

import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.canrecyclerview.CanScaleRecyclerView
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.model.ReadBean
import com.daltavex.allfree.utils.UMengHelper
import com.daltavex.allfree.view.control.MainControlView
import com.daltavex.allfree.view.danmu.DanmuBackView

import kotlin.math.abs

/**
 * 列表滚动监听
 */
class ReaderScrollListener(
    private val fragment: ReaderPagerFragment
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Pager fragments that are not the current page return here, so they cannot pause danmu or
        // change the activity's idle time.
        if (fragment.act.currentIndex != fragment.position) return
        // 弹幕暂停
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            val childCount = recyclerView.childCount
            for (i in 0..childCount) {
                val danmuBackView: DanmuBackView? = recyclerView.getChildAt(i)
                    ?.findViewById(R.id.danmu_view)
                danmuBackView?.hold()
            }
        } else {
            fragment.danmuRefresh()
        }

        if (fragment.isReading && fragment.position == fragment.act.currentIndex) {
            // State 0 is SCROLL_STATE_IDLE, so the idle time is stamped when scrolling stops and
            // set to 0 while moving. This happens only in the reading state.
            if (newState == 0) {
                fragment.act.setIdleTime(System.currentTimeMillis())
            } else {
                fragment.act.setIdleTime(0)
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // 非当前页时不处理
        if (fragment.act.currentIndex != fragment.position) return
        // 设置关注状态
        val readBean: ReadBean? = fragment.currentReadBean
        val comicId = readBean?.comicId
        // findFocusId remembers the last comic whose follow status was queried, so the lookup runs
        // again only when the current comic id differs from it.
        if (fragment.findFocusId != comicId) {
            fragment.findFocusId = if (comicId == null) "comic_id" else comicId
            fragment.focusHelper.findFocus(comicId ?: "") {
                fragment.updateFocusStatus(it != null)
            }
        }
        // dy is signed, so scrolling back up lowers totalDy and can drop the page out of the
        // reading state. It is reset to 0 after a comic switch.
        fragment.totalDy += dy
        // 阅读大于300发送完整阅读埋点(避免二次通知)

        // 进入阅读状态
        if (fragment.totalDy > fragment.dp2px(300)) {
            fragment.isReading = true
            // 设置允许双击切换模式
            fragment.requireView().findViewById<CanScaleRecyclerView>(R.id.can_content_view)
                .setCanDoubleScale(true)
            fragment.act.showPig()
            // 滑动时, 沉浸式隐藏 显示控制条
            if (abs(dy) > 20) {
                if (dy < 0) {
                    fragment.requireView().findViewById<MainControlView>(R.id.mcv_control).show()
                } else {
                    fragment.requireView().findViewById<MainControlView>(R.id.mcv_control).hide()
                }
            }
            // 发送友盟完整阅读埋点
            if (!fragment.isSendUmengRead) {
                UMengHelper.getInstance().onComicReadEvent(
                    fragment.context, fragment.comic_show_source, fragment.comic_id
                )
                fragment.isSendUmengRead = true
            }
            // 添加书架引导
            fragment.showGuideReader3()
        } else {
            fragment.isReading = false
            // 设置禁止双击切换模式
            fragment.requireView().findViewById<CanScaleRecyclerView>(R.id.can_content_view)
                .setCanDoubleScale(false)

            // 引导大于300才显示
            fragment.act.hidePig()
            // 显示时, 沉浸式强制显示 不隐藏 滑动不显示 滑动到300才恢复
            fragment.requireView().findViewById<MainControlView>(R.id.mcv_control).show(true)
        }


        // 拿到第一个可见的item的位置
        val position: Int = fragment.linearLayoutManager.findFirstVisibleItemPosition()
        // findFirstVisibleItemPosition returns -1 when nothing is laid out, so the comic-switch
        // check is skipped.
        if (position >= 0) {
            // 判断是否发生了 漫画切换 滑动切换下一话的逻辑
            val first = fragment.scaleAdapter.getChildItem(position)
            val childItem = fragment.scaleAdapter.getChildItem(0)
            // 发生了ID切换
            if (childItem.comicId != first.comicId) {
                // 记录tag 获得当前数据列表
                val copyList = fragment.scaleAdapter.copyList
                // 记录下id和chapterId
                val oldList = mutableListOf<ReadBean>()
                fragment.comic_id = first.comicId
                fragment.chapter_id = ""
                // Iterating over a snapshot lets items be removed from copyList without changing
                // the list being looped over.
                oldList.addAll(copyList)
                // 删除不是这个id的数据
                oldList.forEach {
                    if (it.comicId != first.comicId) {
                        copyList.remove(it)
                    }
                }
                // 处理剩余个数
                App.handler.post {
                    fragment.loadmore = true
                    App.handler.postDelayed({
                        fragment.loadmore = false
                    }, 2000)
                    // 抛出这些个数
                    fragment.viewModel.readBeanList.value = copyList
                    fragment.act.setNextCurrent()
                    // 重置进度
                    App.handler.postDelayed({
                        fragment.linearLayoutManager.scrollToPositionWithOffset(0, 0)
                        fragment.totalDy = 0
                        fragment.isReading = false
                        fragment.act.onRefreshLimit()
                    }, 10)
                }
            }
        }
        val lastVisibleItemPosition = fragment.linearLayoutManager.findLastVisibleItemPosition()
        // Load-more fires only when scrolling down within the last 3 items; with 20 items, a last
        // visible position of 17 triggers it.
        if (lastVisibleItemPosition >= recyclerView.adapter!!.itemCount - 3 && dy > 0) {
            fragment.onLoadMore(readBean)
        }
        // 设置控制栏使用的数据
        fragment.requireView().findViewById<MainControlView>(R.id.mcv_control).setViewData(readBean)
        // 保存历史
        fragment.historyHelper.comicBean = readBean?.comicBean
        // 轮询
        if (fragment.isReading) {
            fragment.viewModel.saveHistoryToLocal(readBean)
            fragment.historyHelper.saveHistoryLocalAndNet(readBean?.chapterBean, readBean?.itemPosition ?: 0)
        }
        // 阅读时长
        if (fragment.isReading && fragment.position == fragment.act.currentIndex) {
            fragment.act.readTimeHelper.addReadBean(readBean)
            fragment.act.readTimeHelper.changeChapterPostRead(readBean)
        }
        // Types 10, 20, 30 and 40, or any moment outside the reading state, reset the zoom and
        // turn every scale and tap gesture off. A null readBean in the reading state keeps them
        // on.
        if (fragment.isReading && (readBean?.type != 10) && (readBean?.type != 20) && (readBean?.type != 30) && (readBean?.type != 40)) {
            fragment.requireView().findViewById<CanScaleRecyclerView>(R.id.can_content_view)
                .setCanDoubleScale(true)
            fragment.requireView().findViewById<CanScaleRecyclerView>(R.id.can_content_view)
                .setCanScale(true)
            fragment.requireView().findViewById<CanScaleRecyclerView>(R.id.can_content_view)
                .setCanDoubleTapListener(true)
            fragment.requireView().findViewById<CanScaleRecyclerView>(R.id.can_content_view)
                .setCanScaleListener(true)
            fragment.requireView().findViewById<CanScaleRecyclerView>(R.id.can_content_view)
                .setCanSingleTapListener(true)
            fragment.requireView().findViewById<CanScaleRecyclerView>(R.id.can_content_view)
                .setCanLongListener(true)
        } else {
            fragment.requireView().findViewById<CanScaleRecyclerView>(R.id.can_content_view)
                .resetSize()
            fragment.requireView().findViewById<CanScaleRecyclerView>(R.id.can_content_view)
                .setCanDoubleScale(false)
            fragment.requireView().findViewById<CanScaleRecyclerView>(R.id.can_content_view)
                .setCanScale(false)
            fragment.requireView().findViewById<CanScaleRecyclerView>(R.id.can_content_view)
                .setCanDoubleTapListener(false)
            fragment.requireView().findViewById<CanScaleRecyclerView>(R.id.can_content_view)
                .setCanScaleListener(false)
            fragment.requireView().findViewById<CanScaleRecyclerView>(R.id.can_content_view)
                .setCanSingleTapListener(false)
            fragment.requireView().findViewById<CanScaleRecyclerView>(R.id.can_content_view)
                .setCanLongListener(false)
        }
        // requireView throws when the fragment has no view; in this block the catch logs it.
        try {
            // 设置弹幕数值
            if ((readBean?.type ?: 0) > 0) {
                fragment.requireView()
                    .findViewById<MainControlView>(R.id.mcv_control).setDanMuCount(0)
            } else {
                val key = "${readBean?.chapter_id}_${(readBean?.itemPosition ?: 0) + 1}"
                if (fragment.barrageMap.containsKey(key)) {
                    val barrageBean = fragment.barrageMap[key]
                    fragment.requireView()
                        .findViewById<MainControlView>(R.id.mcv_control)
                        .setDanMuCount(barrageBean?.count ?: 0L)
                } else {
                    fragment.requireView().findViewById<MainControlView>(R.id.mcv_control)
                        .setDanMuCount(0)
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        fragment.setCommentCount()
    }
}
