/*
 * An open tag model pairing text with a show-up flag that defaults to false.
 */
package com.daltavex.allfree.model

open class TagCloudViewBean (
    var tag:String="",
    var isShowUp:Boolean=false,
)
