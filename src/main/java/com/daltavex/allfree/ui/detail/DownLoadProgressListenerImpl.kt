/*
 * Turns DownLoadService callbacks into updates on the activity, which it reaches through the
 * connection. Events are matched by comic id. When a bean has its own loadListener, only that row
 * is updated; otherwise the whole adapter is notified. Progress refreshes are throttled by
 * lastProgressTime (200 ms) and next-item refreshes by lastNextTime (1000 ms). Completion recounts
 * downLoadSize and the chapter label, and every callback except onDownLoadComicStart prints and
 * swallows its errors.
 */
package com.daltavex.allfree.ui.detail

import android.text.TextUtils
import android.widget.TextView

import com.daltavex.allfree.R
import com.daltavex.allfree.model.DownLoadItemBean
import com.daltavex.allfree.service.DownLoadService
import com.daltavex.allfree.service.OnDownLoadProgressListener
import com.daltavex.allfree.utils.FileHelper

/**
 * Every piece of screen state is read and written through connection.activity.
 */
internal class DownLoadProgressListenerImpl(private val connection: DetailDownLoadingConnection) :
    OnDownLoadProgressListener {
        override fun onDownLoadProgress(service: DownLoadService, bean: DownLoadItemBean, position: Int, sum: Int) {
            try {
                // Events for other comics are ignored, and an empty mComicID drops every progress
                // event.
                if (!TextUtils.isEmpty(connection.activity.mComicID) && connection.activity.mComicID == bean.comic_id) {
                    //刷新界面
                    if (bean.loadListener != null) {
                        // Both branches share lastProgressTime, so at most one refresh happens per
                        // 200 ms; for example, an event 150 ms after the last refresh is dropped,
                        // while one at 250 ms goes through and restarts the clock.
                        if (System.currentTimeMillis() - connection.activity.lastProgressTime > 200) {
                            // Only the row bound to this bean is redrawn, through its listener and
                            // helper.
                            bean.loadListener!!.onDownLoadProgress(bean.loadListener!!.helper, bean, position, sum)
                            connection.activity.lastProgressTime = System.currentTimeMillis()
                        }
                    } else {
                        if (System.currentTimeMillis() - connection.activity.lastProgressTime > 200) {
                            connection.activity.adapter?.notifyDataSetChanged()
                            connection.activity.lastProgressTime = System.currentTimeMillis()
                        }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        override fun onDownLoadSuccess(service: DownLoadService, comicId: String, bean: DownLoadItemBean) {
            try {
                // This matches the callback's comicId against the bean's own comic_id; mComicID is
                // not consulted here.
                if (!TextUtils.isEmpty(comicId) && comicId == bean.comic_id) {
                    // Status 4 is the value the size recounts include, so this bean will also
                    // count in later full totals.
                    bean.status = 4
                    if (bean.loadListener != null) {
                        bean.loadListener!!.onDownLoadSuccess(bean.loadListener!!.helper, bean)
                    } else {
                        connection.activity.adapter?.notifyDataSetChanged()
                    }
                    // The total grows by addition rather than a recount; for example, 10 MB cached
                    // plus a 2 MB bean shows 12 MB.
                    connection.activity.downLoadSize += bean.download_size
                    connection.activity.findViewById<TextView>(R.id.tv_total_size)
                        .text = connection.activity.getString(
                        R.string.download_comic_cache_zone,
                        FileHelper.getInstance().byteToMB(connection.activity.downLoadSize)
                    )
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        override fun onDownLoadFail(service: DownLoadService, comicId: String, bean: DownLoadItemBean) {
            try {
                if (!TextUtils.isEmpty(comicId) && comicId == bean.comic_id) {
                    // A failure gets the same status 3 as a pause and is drawn through the row's
                    // pause callback.
                    bean.status = 3
                    if (bean.loadListener != null) {
                        bean.loadListener!!.onDownLoadPause(bean.loadListener!!.helper, bean)
                    } else {
                        connection.activity.adapter?.notifyDataSetChanged()
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        override fun onDownLoadPause(service: DownLoadService, comicId: String, bean: DownLoadItemBean) {
            try {
                if (!TextUtils.isEmpty(comicId) && comicId == bean.comic_id) {
                    bean.status = 3
                    if (bean.loadListener != null) {
                        bean.loadListener!!.onDownLoadPause(bean.loadListener!!.helper, bean)
                    } else {
                        connection.activity.adapter?.notifyDataSetChanged()
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        override fun onDownLoadNext(service: DownLoadService, comicId: String, bean: DownLoadItemBean) {
            try {
                if (!TextUtils.isEmpty(comicId) && comicId == bean.comic_id) {
                    //刷新界面
                    if (bean.loadListener != null && System.currentTimeMillis() - connection.activity.lastNextTime >= 1000) {
                        // Position and sum are passed as 0 here, not real progress values.
                        bean.loadListener!!.onDownLoadProgress(bean.loadListener!!.helper, bean, 0, 0)
                        connection.activity.lastNextTime = System.currentTimeMillis()
                        connection.activity.adapter?.notifyDataSetChanged()
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        override fun onDownLoadComicComplete(service: DownLoadService, comicId: String, reasonType: Int) {
            try {
                if (TextUtils.isEmpty(connection.activity.mComicID) || connection.activity.mComicID != comicId) {
                    return
                }
                if (connection.activity.adapter != null) {
                    var isDown = false
                    // The loop scans copyList and skips null entries; any bean with status 0, 5 or
                    // 3 sets isDown.
                    for (bean in connection.activity.adapter!!.copyList) {
                        if (bean != null) {
                            if (bean.status == 0 || bean.status == 5 || bean.status == 3) {
                                isDown = true
                            }
                        }
                    }
                    // downType becomes 0 while any such bean remains and 2 otherwise; for example,
                    // one paused chapter among finished ones gives 0.
                    connection.activity.downType = if (isDown) 0 else 2
                    connection.activity.refreshTextView()
                    connection.activity.adapter!!.notifyDataSetChanged()
                    if (connection.activity.adapter!!.list != null) {
                        connection.activity.findViewById<TextView>(R.id.tv_total_chapters).text =
                            connection.activity.getString(
                                R.string.download_comic_chapter_num,
                                connection.activity.adapter!!.list?.size
                            )
                        // The total is recounted from list and replaces whatever the incremental
                        // additions in onDownLoadSuccess had reached.
                        connection.activity.downLoadSize = 0
                        for (bean in connection.activity.adapter!!.list) {
                            if (bean.status == 4) {
                                connection.activity.downLoadSize += bean.download_size
                            }
                        }
                        connection.activity.findViewById<TextView>(R.id.tv_total_size)
                            .text = connection.activity.getString(
                            R.string.download_comic_cache_zone,
                            FileHelper.getInstance().byteToMB(connection.activity.downLoadSize)
                        )
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        override fun onDownLoadComicStart(service: DownLoadService, comicId: String) {
            // With no try/catch here, an exception thrown during the refresh propagates back to
            // the service's caller.
            if (!TextUtils.isEmpty(connection.activity.mComicID) && connection.activity.mComicID == comicId && connection.activity.adapter != null) {
                connection.activity.adapter!!.notifyDataSetChanged()
            }
        }
    }
