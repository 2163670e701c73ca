/*
 * Observes an integer load status and ends the pull-to-refresh and load-more animations on the
 * fragment's refresh layout for every value, null included. Statuses 1, 2 and 3 also clear the
 * fragment's loadmore flag. Statuses 2 and 3 then check whether the view model holds any comic
 * detail and, if not, switch the loading view to a no-content state. Every branch calls
 * requireView(), which throws when the fragment has no view, so the observer must only receive
 * values while that view exists.
 */
package com.daltavex.allfree.ui.reader

import androidx.lifecycle.Observer

import com.canyinghao.canrefresh.CanRefreshLayout
import com.daltavex.allfree.R
import com.daltavex.allfree.ui.reader.viewmodel.ReaderPagerFragViewModel
import com.daltavex.allfree.view.progress.ProgressLoadingView

class InitViewObserver<T>(private val model: ReaderPagerFragViewModel, private val readerFragment: ReaderPagerFragment) :
    Observer<Int> {

    /**
     * The nested negative checks pick the branch. For example, 1 reaches the outermost else, 2 the
     * middle else, 3 the inner else, and null or any other number such as 0 only finishes the
     * animations.
     */
    override fun onChanged(t: Int?) {
        if (t == null || t != 1) {
            if (t == null || t != 2) {
                if (t == null || t != 3) {
                    readerFragment.requireView().findViewById<CanRefreshLayout>(R.id.refresh_layout)
                        .refreshComplete()
                    readerFragment.requireView().findViewById<CanRefreshLayout>(R.id.refresh_layout)
                        .loadMoreComplete()
                } else {
                    readerFragment.requireView().findViewById<CanRefreshLayout>(R.id.refresh_layout)
                        .refreshComplete()
                    readerFragment.requireView().findViewById<CanRefreshLayout>(R.id.refresh_layout)
                        .loadMoreComplete()
                    readerFragment.loadmore = false
                    // A null comicDBean counts as empty here, the same as a LiveData that holds no
                    // value.
                    val isEmpty = model.comicDBean?.value == null
                    if (isEmpty) {
                        // Only status 3 with no comic detail shows this fixed text together with
                        // the empty picture below it.
                        readerFragment.requireView().findViewById<ProgressLoadingView>(R.id.loading_view)
                            .setProgress(false, false, "应版权方要求，该漫画下架啦\n左滑看看其他精彩漫画吧")
                        readerFragment.requireView().findViewById<ProgressLoadingView>(R.id.loading_view)
                            .setEmptyPic(R.mipmap.pic_empty_yuedu)
                    }
                }
            } else {
                readerFragment.requireView().findViewById<CanRefreshLayout>(R.id.refresh_layout)
                    .refreshComplete()
                readerFragment.requireView().findViewById<CanRefreshLayout>(R.id.refresh_layout)
                    .loadMoreComplete()
                readerFragment.loadmore = false
                val isEmpty = model.comicDBean?.value == null
                if (isEmpty) {
                    // Status 2 with no comic detail passes an empty message, unlike status 3, and
                    // sets no picture.
                    readerFragment.requireView().findViewById<ProgressLoadingView>(R.id.loading_view)
                        .setProgress(false, true, "")
                }
            }
        } else {
            // Status 1 leaves the loading view untouched.
            readerFragment.requireView().findViewById<CanRefreshLayout>(R.id.refresh_layout)
                .refreshComplete()
            readerFragment.requireView().findViewById<CanRefreshLayout>(R.id.refresh_layout)
                .loadMoreComplete()
            readerFragment.loadmore = false
        }
    }
}
