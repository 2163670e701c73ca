package com.daltavex.allfree.ui.reader

/**
 * When invoked, closes the fragment's progress dialog and sets the focus status to false.
 */
internal class LikeErrorHandler(
    private val listener: ReaderActionListener
) : () -> Unit {
    override fun invoke() {
        listener.fragment.cancelProgressDialog()
        listener.fragment.updateFocusStatus(false)
    }
}
