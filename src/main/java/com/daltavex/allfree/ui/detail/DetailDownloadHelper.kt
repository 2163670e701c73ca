/*
 * Binds the download activity to DownLoadService and keeps its screen in step with the service.
 * startService must be called first, and service stays null until the asynchronous
 * onServiceConnected callback runs. On connection, the helper stores the service, rebuilds the
 * activity's downloading list from the view model's chapters and refreshes the adapter. It then
 * registers two listeners on the service: its own, which repeats that refresh after every
 * successful download, and the activity's onDownloadListener. onDestroy unbinds and removes only
 * the helper's own listener.
 */
package com.daltavex.allfree.ui.detail

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.daltavex.allfree.model.DownLoadItemBean
import com.daltavex.allfree.service.DownLoadService
import com.daltavex.allfree.service.OnDownLoadProgressListener

/**
 * DetailDownloadHelper 下载
 */
class DetailDownloadHelper(val context: DetailDownLoadActivity, val comicId: String) {

    /**
     * Set only in onServiceConnected, and not cleared by onDestroy.
     */
    var service: DownLoadService? = null
    private var onDownLoadProgressListener: OnDownLoadProgressListener? = null

    fun startService() {
        val intent = Intent(context, DownLoadService::class.java)
        // BIND_AUTO_CREATE starts the service if it is not already running. The binder arrives
        // later through connection.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    /**
     * When activity destroy
     */
    fun onDestroy() {
        try {
            // Unbinding and listener removal share one try block, so if unbindService throws, the
            // listener is not removed.
            context.unbindService(connection)
            if (onDownLoadProgressListener != null) {
                service?.removeOnDownLoadProgressListener(onDownLoadProgressListener)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * 定义一个ServiceConnection对象
     * 和Service绑定以后就会有一个Service存在
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            try {
                // The binder is cast to DownLoadService.MyBinder. Any other binder type throws,
                // and the catch below stops the rest of the setup.
                service = (binder as DownLoadService.MyBinder).service
                context.downingList(service!!, context.viewModel.comicDBean.value?.chapters)
                context.adapter?.notifyDataSetChanged()
                // The listener is created only once, so a later reconnection registers the same
                // object again.
                if (onDownLoadProgressListener == null)
                    onDownLoadProgressListener = object : OnDownLoadProgressListener {
                        override fun onDownLoadProgress(service: DownLoadService, bean: DownLoadItemBean, progress: Int, total: Int) {

                        }

                        override fun onDownLoadFail(service: DownLoadService, comicId: String, bean: DownLoadItemBean) {

                        }

                        override fun onDownLoadComicStart(service: DownLoadService, comicId: String) {
                        }

                        // Success is the only event that refreshes the list and adapter. The other
                        // callbacks are left empty.
                        override fun onDownLoadSuccess(service: DownLoadService, comicId: String, bean: DownLoadItemBean) {
                            context.downingList(service, context.viewModel.comicDBean.value?.chapters)
                            context.adapter?.notifyDataSetChanged()
                        }

                        override fun onDownLoadNext(service: DownLoadService, comicId: String, bean: DownLoadItemBean) {

                        }

                        override fun onDownLoadPause(service: DownLoadService, comicId: String, bean: DownLoadItemBean) {

                        }

                        override fun onDownLoadComicComplete(service: DownLoadService, comicId: String, reason: Int) {

                        }
                    }
                service?.addOnDownLoadProgressListener(onDownLoadProgressListener)
                // The activity's own listener is registered next to the helper's, so both receive
                // service events.
                service?.addOnDownLoadProgressListener(context.onDownloadListener)
            } catch (t: Throwable) {
                t.printStackTrace()
            }

        }

        override fun onServiceDisconnected(name: ComponentName) {}
    }
}
