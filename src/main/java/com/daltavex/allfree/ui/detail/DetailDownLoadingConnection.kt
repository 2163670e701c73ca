/*
 * Connects the activity to DownLoadService. On connection it stores the service, creates the
 * progress listener once, and registers it. It then asks the activity for data; any error along
 * the way is only printed.
 */
package com.daltavex.allfree.ui.detail

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import com.daltavex.allfree.service.DownLoadService

internal class DetailDownLoadingConnection(val activity: DetailDownLoadingActivity) :
    ServiceConnection {

    override fun onServiceConnected(name: ComponentName, binder: IBinder) {
        try {
            activity.service = (binder as DownLoadService.MyBinder).service
            // An existing listener is kept, so reconnecting does not build a second one.
            if (activity.onDownLoadProgressListener == null) {
                activity.onDownLoadProgressListener = DownLoadProgressListenerImpl(this)
            }
            activity.service?.addOnDownLoadProgressListener(activity.onDownLoadProgressListener)
            // Data is requested only after the service field and the listener are in place.
            activity.requestData()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {}

}
