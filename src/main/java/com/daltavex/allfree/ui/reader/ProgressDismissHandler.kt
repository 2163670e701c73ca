package com.daltavex.allfree.ui.reader

/**
 * When invoked, does nothing except close the reader fragment's progress dialog.
 */
internal class ProgressDismissHandler(
    private val listener: ReaderActionListener
) : () -> Unit {
    override fun invoke() {
        listener.fragment.cancelProgressDialog()
    }
}
