/*
 * Shows each DownLoadItemBean of one comic as a row with a name, progress bar, status text and
 * status icon for DetailDownLoadingActivity. In edit mode a tap toggles the bean in the activity's
 * selectSet; otherwise it is passed to onChangeStatus. The first bind of a bean creates an
 * OnDownLoadListener, stores it on the bean and adds it to listeners; later binds only give it the
 * new holder. Those callbacks match events by comic and chapter id, write position, sum and status
 * back into the bean, and redraw the row while it is visible. setComicBean must be called before
 * any callback fires.
 */
package com.daltavex.allfree.ui.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVAdapter
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.gone
import com.daltavex.allfree.ext.visible
import com.daltavex.allfree.model.ComicDBean
import com.daltavex.allfree.model.DownLoadItemBean
import com.daltavex.allfree.service.OnDownLoadListener
import com.daltavex.allfree.ui.detail.DetailDownLoadingActivity
import com.socks.library.KLog

class DetailsDownLoadingAdapter(
    recyclerView: RecyclerView,
    var context: DetailDownLoadingActivity
)
    : CanRVAdapter<DownLoadItemBean>(
        recyclerView,
        R.layout.item_details_downloading
) {


    /**
     * Holds every listener created in setView, one per bean, so the download side can be handed
     * the whole set.
     */
    val listeners: MutableSet<OnDownLoadListener> = hashSetOf()
    var onClickListener: OnItemClickListener? = null
    override fun setItemListener(helper: CanHolderHelper) {

    }

    /**
     * Supplies the comic_id each download callback compares against; the callbacks dereference it
     * with !!.
     */
    private var comicBean : ComicDBean? = null

    fun setComicBean(comicBean: ComicDBean?) {
        this.comicBean = comicBean
    }

    override fun setView(helper: CanHolderHelper, position: Int, bean: DownLoadItemBean) {

        val ivSelect = helper.getView<ImageView>(R.id.iv_select)
        val rlRoot = helper.getView<LinearLayout>(R.id.rl_root)
        val pb = helper.getView<ProgressBar>(R.id.pb_bar)
        val ivStatus = helper.getView<ImageView>(R.id.iv_download_status)

        helper.setText(R.id.tv_name, bean.chapter_name)


        // Edit mode swaps the status icon for the selection icon and changes the row's tap action,
        // so both branches must set visibility and a fresh click listener each bind.
        if (context.isEdit) {
            ivStatus.gone()
            ivSelect.visible()
            if (context.selectSet.contains(bean)) {
                ivSelect.setImageResource(R.mipmap.icon_24_base_icon_select)
            } else {
                ivSelect.setImageResource(R.mipmap.icon_24_base_icon_unselect)
            }
            // Here the adapter edits selectSet itself, before telling onClickListener, so the
            // listener already sees the updated set.
            rlRoot.setOnClickListener {
                if (context.selectSet.contains(bean)) {
                    context.selectSet.remove(bean)
                    ivSelect.setImageResource(R.mipmap.icon_24_base_icon_unselect)
                } else {
                    context.selectSet.add(bean)
                    ivSelect.setImageResource(R.mipmap.icon_24_base_icon_select)
                }
                onClickListener?.onSelection(bean)

            }
        } else {
            ivSelect.gone()
            ivStatus.visible()
            rlRoot.setOnClickListener {
                onClickListener?.onChangeStatus(bean)
            }
        }


        // Defaults used when status matches no branch below: the bar stays empty out of 20 and
        // tv_status keeps whatever text the holder had.
        pb.max = 20
        pb.progress = 0

        // A bean with no known total borrows chapter_img_num from its itemBean; if itemBean is
        // null, sum stays 0 and the bar's max becomes 0.
        if (bean.sum == 0) {
            bean.itemBean?.let {
                bean.sum = it.chapter_img_num
            }

        }


        when (bean.status) {

            // Statuses 0, 3 and 5 all show the paused label and the start icon, with the bar at
            // the furthest known page; with position 4, tempPosition 6 and sum 20 the text ends
            // "6/20".
            0, 3, 5 -> {
                helper.setText(R.id.tv_status, "已暂停${getMaxProgressPosition(bean)}/${bean.sum}")
                pb.max = bean.sum
                pb.progress = getMaxProgressPosition(bean)
                pb.visibility = View.VISIBLE
                ivStatus.setImageResource(R.mipmap.icon_download_start)

            }

            2 -> {
                pb.max = bean.sum
                pb.progress = getMaxProgressPosition(bean)
                pb.visibility = View.VISIBLE
                helper.setText(R.id.tv_status, "等待中${getMaxProgressPosition(bean)}/${bean.sum}")
                ivStatus.setImageResource(R.mipmap.icon_download_wait)

            }

            1 -> {
                helper.setText(R.id.tv_status, "缓存中${getMaxProgressPosition(bean)}/${bean.sum}")
                pb.max = bean.sum
                pb.progress = getMaxProgressPosition(bean)
                pb.visibility = View.VISIBLE
                ivStatus.setImageResource(R.mipmap.icon_download_stop)

            }

            // Completed rows ignore position and show sum/sum with a full bar.
            4 -> {
                helper.setText(R.id.tv_status, "已完成${bean.sum}/${bean.sum}")
                pb.max = bean.sum
                pb.progress = bean.sum
                pb.visibility = View.VISIBLE
                ivStatus.setImageResource(R.mipmap.icon_download_done)

            }
        }

        // Only the first bind creates a listener, so each bean has one entry in listeners however
        // often its row is rebound.
        if (bean.loadListener == null) {
            bean.loadListener = object :OnDownLoadListener(helper) {
                override fun onDownLoadProgress(
                    helper: CanHolderHelper?,
                    loadItemBean: DownLoadItemBean?,
                    itemPosition: Int,
                    sum: Int
                ) {

                    helper ?: return
                    loadItemBean ?: return
                    // Events for other comics or chapters fall through, since every listener in
                    // the set hears every download.
                    if (loadItemBean.comic_id == comicBean!!.comic_id && loadItemBean.chapter_id == bean.chapter_id) {
                        // The bean is updated even when the row is off screen, so the next bind
                        // draws current numbers.
                        bean.position = itemPosition
                        bean.sum = sum
                        KLog.e(" onDownLoadProgress" + loadItemBean.chapter_name)

                        val layoutManager = mRecyclerView.layoutManager as LinearLayoutManager?


                        val firstPosition = layoutManager!!.findFirstVisibleItemPosition()
                        val lastPosition = layoutManager.findLastVisibleItemPosition()

                        // Views are only touched when the row lies in the visible range, which
                        // keeps recycled holders from showing another chapter's progress.
                        if (firstPosition <= position && lastPosition >= position) {

                            if (!context.isEdit) {
                                ivStatus.visible()
                                if ("progress" == ivStatus.tag) {
                                    ivStatus.tag = "progress"
                                }
                            } else {
                                ivStatus.gone()
                            }
                            helper.getView<ProgressBar>(R.id.pb_bar).apply {
                                max = bean.sum
                                // The bar runs one page ahead of the text: with position 4,
                                // tempPosition 2 and sum 10, the bar shows 5 of 10 and the text
                                // reads "4/10".
                                progress = getMaxProgressPosition(bean) + 1
                            }


                            helper.setText(
                                R.id.tv_status,
                                "缓存中${getMaxProgressPosition(bean)}/${bean.sum}"
                            )
                        }

                    }
                }

                override fun onDownLoadSuccess(
                    helper: CanHolderHelper?,
                    loadItemBean: DownLoadItemBean?
                ) {

                    helper ?: return
                    loadItemBean ?: return
                    if (loadItemBean.comic_id == comicBean!!.comic_id && loadItemBean.chapter_id == bean.chapter_id) {
                        val layoutManager = mRecyclerView.layoutManager as LinearLayoutManager?


                        val firstPosition = layoutManager!!.findFirstVisibleItemPosition()
                        val lastPosition = layoutManager.findLastVisibleItemPosition()

                        if (firstPosition <= position && lastPosition >= position) {

                            if (!context.isEdit) {
                                ivStatus.visible()
                                ivStatus.tag = "read"
                            } else {
                                ivStatus.gone()
                            }

                            helper.getView<ProgressBar>(R.id.pb_bar).apply {
                                max = bean.sum
                                progress = bean.sum

                            }
                            helper.setText(
                                R.id.tv_status,
                                "已完成${bean.sum}/${bean.sum}"
                            )
                        }
                        // Status 4 is set whether or not the row is visible, so a later rebind
                        // lands in the completed branch.
                        bean.status = 4

                    }
                }

                override fun onDownLoadPause(
                    helper: CanHolderHelper?,
                    loadItemBean: DownLoadItemBean?
                ) {

                    // Pause events also need a non-empty comic_id before anything is compared.
                    if (helper != null && loadItemBean != null && !TextUtils.isEmpty(loadItemBean.comic_id)) {
                        if (loadItemBean.comic_id == comicBean!!.comic_id && loadItemBean.chapter_id == bean.chapter_id) {
                            val layoutManager = mRecyclerView.layoutManager as LinearLayoutManager?


                            val firstPosition = layoutManager!!.findFirstVisibleItemPosition()
                            val lastPosition = layoutManager.findLastVisibleItemPosition()

                            if (firstPosition <= position && lastPosition >= position) {

                                if (!context.isEdit) {
                                    ivStatus.visible()
                                    ivStatus.tag = null
                                } else {
                                    ivStatus.gone()
                                }


                                helper.getView<ProgressBar>(R.id.pb_bar).apply {
                                    max = bean.sum
                                    progress = getMaxProgressPosition(bean)
                                }
                                helper.setText(
                                    R.id.tv_status,
                                    "已暂停${getMaxProgressPosition(bean)}/${bean.sum}"
                                )

                            }
                            // Status 3 makes later binds draw the paused label and start icon.
                            bean.status = 3

                        }
                    }
                }

                override fun onDownLoadFail(
                    helper: CanHolderHelper?,
                    loadItemBean: DownLoadItemBean?
                ) {

                }

            }

            listeners.add(bean.loadListener!!)
        } else {
            // A rebind may hand this bean a different holder, so the listener's helper is replaced
            // to keep callbacks writing to the row now on screen.
            bean.loadListener!!.helper = helper
        }


    }

    /**
     * Returns the larger of position and tempPosition, e.g. 3 and 5 give 5, so the progress shown
     * never falls back to the smaller of the two counters.
     */
    private fun getMaxProgressPosition(itemBean: DownLoadItemBean): Int {
        return if (itemBean.position >= itemBean.tempPosition) itemBean.position else itemBean.tempPosition
    }


    /**
     * onSelection fires after an edit-mode tap has changed selectSet; onChangeStatus fires for
     * taps outside edit mode.
     */
    interface OnItemClickListener {
        fun onSelection(bean: DownLoadItemBean)
        fun onChangeStatus(bean: DownLoadItemBean)
    }
}
