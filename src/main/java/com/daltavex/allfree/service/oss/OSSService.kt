package com.daltavex.allfree.service.oss

import android.os.Handler
import android.os.Looper
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.daltavex.allfree.App
import com.daltavex.allfree.service.oss.param.OSSParam
import com.socks.library.KLog

/**
 * Uploads local files to Aliyun OSS with the bucket and credentials of [param]. Every callback is
 * delivered on the main thread, so callers may touch views and LiveData directly.
 */
class OSSService(private val param: OSSParam) {

    interface OssCallback {
        fun onSuccess()

        /** Upload progress from 0 to 100. */
        fun onProgress(progress: Float)

        fun onFailed()
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Uploads [localPath] as [objectKey] through the param's endpoint, or the one the system property
     * allfree.oss.endpoint names (the server stand-in on this machine).
     */
    fun upLoadFile(objectKey: String, localPath: String, callback: OssCallback) {
        try {
            val endpoint = System.getProperty("allfree.oss.endpoint") ?: param.endpoint
            val conf = ClientConfiguration()
            conf.connectionTimeout = 15 * 1000
            conf.socketTimeout = 15 * 1000
            conf.maxErrorRetry = 2
            val client = OSSClient(App.INSTANCE, endpoint, param.credentialProvider, conf)
            val request = PutObjectRequest(param.bucket, objectKey, localPath)
            request.setProgressCallback { _, currentSize, totalSize ->
                if (totalSize > 0) {
                    val progress = currentSize * 100f / totalSize
                    mainHandler.post { callback.onProgress(progress) }
                }
            }
            client.asyncPutObject(request, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                    mainHandler.post { callback.onSuccess() }
                }

                override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                    clientException?.printStackTrace()
                    serviceException?.let { KLog.e("oss upload failed: " + it.errorCode + " " + it.rawMessage) }
                    mainHandler.post { callback.onFailed() }
                }
            })
        } catch (e: Throwable) {
            // A bad endpoint or unreadable file fails the upload instead of the caller.
            e.printStackTrace()
            mainHandler.post { callback.onFailed() }
        }
    }
}
