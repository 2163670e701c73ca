/*
 * Holds a share item's title, package, optional activity name and two logo sources.
 */
package com.daltavex.allfree.model

import android.graphics.drawable.Drawable

data class ShareItemBean (
    var title:String ="",
    var pkg:String="",
    var actName:String? = "",
    var logo:Int = 0,
    var logoLocal: Drawable? = null,
)
