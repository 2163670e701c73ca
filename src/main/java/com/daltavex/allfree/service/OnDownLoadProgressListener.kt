/*
 * Declares the callbacks through which download events for a comic are reported, each one
 * receiving the DownLoadService that raised it. The events cover a comic starting, per-item
 * progress with position and sum, an item's success, pause or failure, a comic finishing with a
 * reason code, and a move to the next one.
 */
package com.daltavex.allfree.service

import com.daltavex.allfree.model.DownLoadItemBean

/**
 * 下载进度回调
 */
interface OnDownLoadProgressListener {
    /**
     * These are plain Int codes, 0 for success and 1 to 3 for kinds of failure, matching the Int
     * reasonType of onDownLoadComicComplete.
     */
    companion object{
        /**
         * 下载成功
         */
        val TYPE_SUCCESS=0

        /**
         * 下载失败,其它原因
         */
        val TYPE_FAIL_OTHER=1

        /**
         * 下载失败,网络失败
         */
        val TYPE_FAIL_NET=2

        /**
         * 下载失败,区域原因
         */
        val TYPE_FAIL_ZONE=3
    }
    /**
     * 开始下载漫画
     */
    fun onDownLoadComicStart(service: DownLoadService, comicId:String)

    /**
     * 下载进度
     */
    fun onDownLoadProgress(service: DownLoadService,bean: DownLoadItemBean,position: Int,sum: Int)

    /**
     * 下载成功
     */
    fun onDownLoadSuccess(service: DownLoadService, comicId:String, bean: DownLoadItemBean)

    /**
     * 暂停
     */
    fun onDownLoadPause(service: DownLoadService, comicId:String, bean: DownLoadItemBean)

    /**
     * 下载失败
     */
    fun onDownLoadFail(service: DownLoadService, comicId:String, bean: DownLoadItemBean)

    /**
     * 全部下载完毕
     */
    fun onDownLoadComicComplete(service: DownLoadService, comicId:String,reasonType:Int)

    /**
     * 下一本下载
     */
    fun onDownLoadNext(service: DownLoadService, comicId:String, bean: DownLoadItemBean)


}
