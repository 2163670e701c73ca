/*
 * Retry click for the downloading screen: the loading view is put back into its progress state,
 * then data is requested again.
 */
package com.daltavex.allfree.ui.detail

import android.view.View
import com.daltavex.allfree.R
import com.daltavex.allfree.view.progress.ProgressLoadingView

internal class LoadingRetryClickListener(private val activity: DetailDownLoadingActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.findViewById<ProgressLoadingView>(R.id.loadingView).setProgress(true, false, "")
        // The reload is posted to the loading view with a 500 ms delay, so the progress state
        // shows first.
        activity.findViewById<ProgressLoadingView>(R.id.loadingView).postDelayed({ activity.requestData() }, 500L)
    }
}
