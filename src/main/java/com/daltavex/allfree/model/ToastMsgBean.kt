/*
 * Message text plus a progress-display flag; both are required.
 */
package com.daltavex.allfree.model

data class ToastMsgBean(
    var msg:String,
    var is_show_progress:Boolean
)
