/*
 * Serializable page of danmu entries, with its page id and a count; every field defaults to null
 * or zero.
 */
package com.daltavex.allfree.model

import com.daltavex.allfree.view.danmu.DanmuInfo
import java.io.Serializable

data class BarrageBean(
    var data: MutableList<DanmuInfo>?=null,
    var pageId: Int?=0,
    var count: Long?=0
) : Serializable
