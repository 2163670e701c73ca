/*
 * Holds one page of score records with paging counts. All values default to zero or empty, and
 * every type is Serializable, so the whole page can be passed as one object.
 */
package com.daltavex.allfree.model

import java.io.Serializable

data class AccountScoreBean(
    var data: List<ScoreData> = emptyList(),
    var pager: Pager = Pager()
) : Serializable {
    /**
     * As a data class, equality and copy compare every field listed here.
     */
    data class ScoreData(
        var id: Int = 0,
        var user_id: Int = 0,
        var got_num: Int = 0,
        var remain_num: Int = 0,
        var got_mode: Int = 0,
        var status: Int = 0,
        var desc: String = "",
        var expire_time: Long = 0,
        var created_time: Long = 0,
        var updated_time: Long = 0
    ) : Serializable

    data class Pager(
        var total: Int = 0,
        var page: Int = 0
    ) : Serializable
}
