/*
 * Serializable shelf entry for one comic, holding its id, cover, name, chapter count, update time,
 * and the wait, cost and end-time fields; each defaults to empty or zero.
 */
package com.daltavex.allfree.model

import java.io.Serializable

data class BookShelfBean(
        var
        comic_id: String = "",
        var chapter_counts: Int = 0,
        var comic_cover: String = "",
        var comic_name: String = "",
        var update_time: Long = 0,
        var free_wait: Int = 0,
        var cost_gold: Int = 0,
        var cost_coin: Int = 0,
        var cost_coupons: Int = 0,
        var free_wait_endtime: Long = 0
) : Serializable
