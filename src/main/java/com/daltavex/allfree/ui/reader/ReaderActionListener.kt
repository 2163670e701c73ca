package com.daltavex.allfree.ui.reader

/**
 * What the reader's result handlers (DanmuSendResultHandler, LikeErrorHandler,
 * ProgressDismissHandler) act on: the page they belong to. Messages go through the toast
 * extension on this object.
 */
open class ReaderActionListener(val fragment: ReaderPagerFragment)
