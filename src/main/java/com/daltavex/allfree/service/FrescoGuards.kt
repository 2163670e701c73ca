/*
 * Downloads the images of one comic chapter for a DownLoadService item. init() fetches the
 * chapter's image URL list off the main thread, wraps each URL in a GuardsBean and starts
 * guardRunnable, which reposts itself on the handler every 100 ms. Each tick checks the service
 * and item status and tops up concurrent downloads to MAX_CONNECT_COUNT. Each image is copied from
 * the disk cache when one exists, otherwise fetched with its source URL as Referer. The item's
 * position, sum and status are shared with the service, and the first finishing event closes
 * downListener through its isFinish flag.
 */
package com.daltavex.allfree.service

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import androidx.collection.ArrayMap
import com.alibaba.fastjson.JSON
import com.canyinghao.canokhttp.CanOkHttp
import com.canyinghao.canokhttp.downpic.CanDownPicture
import com.canyinghao.canokhttp.downpic.FileUtils
import com.canyinghao.canokhttp.downpic.OnDownPicListener
import com.google.gson.reflect.TypeToken
import com.daltavex.JNISecurity
import com.daltavex.allfree.App
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.DownLoadItemBean
import com.daltavex.allfree.model.GuardsBean
import com.daltavex.allfree.model.WanResponse
import com.socks.library.KLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The context is only used to choose the download directory, so it is not kept as a field.
 */
class FrescoGuards(
    context: Context,
    private val service: DownLoadService,
    private val downListener: FrescoDownListener,
    private val itemBean: DownLoadItemBean,
    private val handler: Handler
) {
    /**
     * Set true by stop(), by any failure and when the last image has been handed out;
     * guardRunnable then stops reposting itself.
     */
    private var isDowning = false
    private var isStop = false
    /**
     * Number of images currently being fetched; each finish path lowers it without going below
     * zero.
     */
    private var connectCount = 0
    /**
     * Counts finished images; success is reported only once it reaches itemBean.sum.
     */
    private var downLoadCount = 0
    private var downDir :String = ""
    private var firstUrl : String = ""
    private var imageRequests :ArrayList<GuardsBean> = arrayListOf()
    /**
     * Upper bound on concurrent downloads: 3 by default and 1 between whenRead() and
     * whenReadExit().
     */
    private var MAX_CONNECT_COUNT = 3
    init {
        downDir = getFileDownDir(context)
    }

    fun whenRead(){
        MAX_CONNECT_COUNT = 1
    }
    fun whenReadExit(){
        MAX_CONNECT_COUNT = 3
    }
    /**
     * Must be called once to start the download, because the constructor only resolves the
     * directory.
     */
    fun init() {
        getImageRequests(itemBean)
    }

    /**
     * Uses the app's external Downloads directory, or the internal "image_down" stream path when
     * external storage gives null.
     */
    private fun getFileDownDir(context: Context): String {
        val jpegDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        val fileName =  if (jpegDir != null) {
            jpegDir.absolutePath
        } else {
            context.getFileStreamPath("image_down").absolutePath
        }
        return fileName
    }

    // 状态值：1 下载中，3 暂停，4 成功，5 失败
    private val guardRunnable = object : Runnable {
        override fun run() {
            // Stops once either the service or this item leaves STATUS_DOWNING. A failed item
            // reports fail, a downloaded item reports success, and a paused item or any other
            // status reports pause.
            if (service.currentStatus != DownLoadService.STATUS_DOWNING || itemBean.status != DownLoadService.STATUS_DOWNING) {
                isStop = true
                if(itemBean.status==DownLoadService.STATUS_FAIL_DOWN){
                    downListenerFail()
                }else if(itemBean.status==DownLoadService.STATUS_PAUSE){
                    downListenerPause()
                }else if(itemBean.status==DownLoadService.STATUS_DOWNLOAD){
                    downListenerSuccess()
                }else {
                    downListenerPause()
                }
            }
            if (isStop) {
                return
            }
            // Tops up to the limit; for example, with MAX_CONNECT_COUNT 3 and one image in flight,
            // two more are started.
            for (i in 0 until MAX_CONNECT_COUNT - connectCount) {
                addDownItem()
            }

            handler?.postDelayed(this, 100)
        }    }

    /**
     * Resets progress to 0 of imageRequests.size, starts the first image at once and leaves the
     * rest to the 100 ms ticks.
     */
    private fun startGuard() {
        // 初始默认参数设置
        itemBean.position = 0
        itemBean.sum = imageRequests.size
        itemBean.status = DownLoadService.STATUS_DOWNING
        KLog.e("${itemBean.position}   ${itemBean.sum}")

        addDownItem()

        handler?.postDelayed(guardRunnable, 100)
    }


    fun stop() {
        isStop = true
    }

    /**
     * On success an empty list still calls startGuard(); sum becomes 0 and the first addDownItem()
     * reports success at once.
     */
    private fun getImageRequests( itemBean: DownLoadItemBean){
        getChaptersImages(itemBean){
            imageRequests = arrayListOf<GuardsBean>()
            // A null list (request failed or status not 0) fails the item, so the service moves on
            // to the next one instead of waiting for it for ever.
            if (it != null) {
                 for (item in it) {
                     imageRequests.add(GuardsBean(item))
                 }
                startGuard()
            } else {
                itemBean.status = DownLoadService.STATUS_FAIL_DOWN
                downListenerFail()
            }
        }
    }


    @Synchronized
    private fun addDownItem() {
        // When every image has been handed out, no more are started, but success waits until all
        // of them have finished. For example, with sum 5 and downLoadCount 4, nothing is reported
        // yet, and the last callback reports it.
        if (itemBean.position >= itemBean.sum ) {
            isStop = true
            if(downLoadCount>=itemBean.sum){
                downListenerSuccess()
            }
            return
        }
        connectCount++
        val imageRequest = imageRequests.get(
            if (itemBean.position < imageRequests.size) itemBean.position else {
                imageRequests.size - 1
            }
        )
        // Incremented before the fetch finishes, so position counts images started, not images
        // finished.
        itemBean.position++

           val fileCache = Utils.getFileFromDiskCache(imageRequest.url)

           // A cached copy is copied into downDir and counted as finished with no network request.
           // If the copy fails, the code falls through to a normal download.
           if (fileCache!=null&&fileCache.exists()){
               val f_desDirsSDPath = CanDownPicture.getPicturePath(downDir,imageRequest.url)
               val mIsSucess = FileUtils.copyFile(fileCache.absolutePath , f_desDirsSDPath.path)
               if (mIsSucess) {
                   if (connectCount > 0) connectCount--
                   downLoadCount++
                   imageRequest.path = f_desDirsSDPath.path
                   imageRequest.size = fileCache.length()
                    KLog.e("${itemBean.position}path${f_desDirsSDPath.path}  $downLoadCount")



                   downListenerProgress()

                   if (itemBean.position >= itemBean.sum ) {
                       isStop = true
                       if(downLoadCount>=itemBean.sum){
                           downListenerSuccess()
                       }
                   }
                   return
               }
           }

           val map = ArrayMap<String,String>()
           // The chapter page URL is sent as Referer for this image.
           map["Referer"] = imageRequest.sourceUrl
           try {
               KLog.e(imageRequest.url)
               CanDownPicture.downPic(downDir, imageRequest.url, map, object : OnDownPicListener {
                   override fun onSuccess(path: String, size: Long) {
                       // Frees this download's slot so the next tick can start another image, and
                       // records the saved file and its size for downSuccess().
                       if (connectCount > 0) connectCount--
                       downLoadCount++
                       imageRequest.path = path
                       imageRequest.size = size
                        KLog.e("${itemBean.position}path${path}  $downLoadCount")

                       downListenerProgress()

                       if (itemBean.position >= itemBean.sum ) {
                           isStop = true
                           if(downLoadCount>=itemBean.sum){
                               downListenerSuccess()
                           }
                       }
                   }

                   // One failed image fails the whole item and stops any further images from being
                   // started.
                   override fun onFail(erroMsg: String?) {
                       try {
                           if (connectCount > 0) {
                               connectCount--
                           }
                           itemBean.status = DownLoadService.STATUS_FAIL_DOWN
                           isStop = true

                           downListenerFail()
                       } catch (e: Throwable) {
                           e.printStackTrace()
                       }
                   }

               } )
           } catch (e: Throwable){
           e.printStackTrace()
           if (connectCount > 0) {
               connectCount--
           }
           itemBean.status = DownLoadService.STATUS_FAIL_DOWN
           isStop = true

           downListenerFail()
       }
    }
    /**
     * Builds the stored result after all images finish. It serialises itemBean.itemBean, sums the
     * image sizes and sends CHECK_PIC_SIZE to the handler.
     */
    private fun downSuccess(){
        itemBean.status = DownLoadService.STATUS_DOWNLOAD
        itemBean.json = JSON.toJSONString(itemBean.itemBean)
        itemBean.download_time = System.currentTimeMillis()
        itemBean.download_size = 0
        var download_size1 = 0L
        var urls = ""
        var paths = ""
        imageRequests.forEach {
            download_size1+=it.size
            // Joins values with Constants.SPLIT and no leading separator; paths "a" then "b" give
            // "a", SPLIT, "b".
            paths = if (TextUtils.isEmpty(paths)){
                paths+"${it.path}"
            }else{
                paths+"${Constants.SPLIT}${it.path}"
            }
            urls = if (TextUtils.isEmpty(urls)){
                urls+"${it.url}"
            }else{
                urls+"${Constants.SPLIT}${it.url}"
            }

        }
           itemBean.urls = urls
            itemBean.paths = paths
            // Throws if itemBean.itemBean is null.
            itemBean.itemBean!!.urls = urls
            KLog.e("$paths" + "download_size  $download_size1")
            itemBean.download_size = download_size1


        handler?.sendEmptyMessage(DownLoadService.CHECK_PIC_SIZE)
    }
    private fun downListenerProgress(){
        if (!downListener.isFinish){
            downListener.onProgress(itemBean)
        }
    }

    /**
     * Guarded by isFinish, so once success, fail or pause has run here, the other reporting
     * methods do nothing.
     */
    private fun downListenerSuccess(){
        if (!downListener.isFinish){
            downListener.isFinish = true
            itemBean.status = DownLoadService.STATUS_DOWNLOAD
            KLog.e("success")
                downSuccess()
                downListener.onSuccess(itemBean)
        }
    }

    private fun downListenerFail(){
        if (!downListener.isFinish){
            downListener.isFinish = true
            KLog.e("failed")
                downListener.onFail(itemBean)
        }
    }

    private fun downListenerPause(){
        if (!downListener.isFinish){
            downListener.isFinish = true
            KLog.e("pause")
                downListener.onPause(itemBean)
        }
    }

      /**
       * Runs the request in GlobalScope and calls callBack on the main thread with the data list,
       * or null if the response or its data is missing.
       */
      fun getChaptersImages(itemBean: DownLoadItemBean,callBack: (List<String>?) -> Unit) {
        GlobalScope.launch {
            val data = getChapterImages(
                itemBean.comic_id,
                itemBean.chapter_id)
            withContext(Dispatchers.Main) {
                callBack(data?.data)
            }
        }
    }
    /**
     * Returns null for a non-200 response or a parse error. Otherwise it returns a WanResponse
     * whose data is null unless status is 0.
     */
    suspend fun getChapterImages(
        comic_id: String?,
        chapter_id: String?
    ): WanResponse<List<String>?>? {
        val responseR = doNet(CanOkHttp.getInstance().url(
            Api.getUrlByinterfaceapi("getchapterdata"))
            .add("comic_id", comic_id).add("chapter_id", chapter_id).add(
                "quality",
                "middle"
            )
            .addHeader(
                "access-token",
                App.INSTANCE.userInfo?.access_token ?: ""
            ).get()
        )
        val doResult = if (responseR.status == 200) {
            val jsonObject = JSON.parseObject(responseR.data)
            // A missing "isenc" or "status" key counts as -1. A response without isenc is
            // therefore parsed as plain JSON.
            val isenc = if (jsonObject.containsKey("isenc")) jsonObject.getIntValue("isenc") else -1
            val status = if (jsonObject.containsKey("status")) jsonObject.getIntValue("status") else -1
            if (status==0) {
                if (isenc < 1) {
                    KLog.e("doResult${WanResponse::class.java}")
                    try {
                        KODE.GSONA.fromJson<WanResponse<List<String>?>>(
                            responseR.data,
                            object : TypeToken<WanResponse<List<String>?>>() {}.type
                        )
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    // When isenc is 1 or more, the "data" string has its marker removed and is
                    // passed to JNISecurity.jDec. The result is parsed as JSON and put back in
                    // place before Gson parsing.
                    val dataString = jsonObject.getString("data");
                    if (!TextUtils.isEmpty(dataString)) {
                        // 去掉标记后解密 data 字段
                        val decData = JNISecurity.jDec(dataString.replace("arsadata", ""));
                        KLog.e("$decData")
                        jsonObject.put("data", JSON.parse(decData))
                        try {
                            KODE.GSONA.fromJson<WanResponse<List<String>?>>(
                                jsonObject.toJSONString(),
                                object : TypeToken<WanResponse<List<String>?>>() {}.type
                            )
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }
                    } else {
                        // An empty encoded data field becomes null, so the callback receives a
                        // null list and the item fails.
                        jsonObject.put("data", null)
                        try {
                            KODE.GSONA.fromJson<WanResponse<List<String>?>>(
                                jsonObject.toJSONString(),
                                object : TypeToken<WanResponse<List<String>?>>() {}.type
                            )
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }
                    }
                }
            } else {
                // A non-zero status keeps the other fields but drops the data, which likewise
                // fails the item.
                jsonObject.put("data", null)
                try {
                    KODE.GSONA.fromJson<WanResponse<List<String>?>>(
                        jsonObject.toJSONString(),
                        object : TypeToken<WanResponse<List<String>?>>() {}.type
                    )
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
            }
        } else {
            null
        }
        return doResult
    }
}
