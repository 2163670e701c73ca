/*
 * Holds one page of limit records with its paging counts. Every property has a default, so each
 * type can be built with no arguments and filled in by assignment.
 */
package com.daltavex.allfree.model

import java.io.Serializable

class AccountLimitBean(
    var data: List<LimitData> = emptyList(),
    var pager: Pager = Pager()
) : Serializable {

    /**
     * Amounts here are Double, unlike the Int amounts in the score records, so fractional values
     * survive.
     */
    data class LimitData(
        var id: Int = 0,
        var user_id: Int = 0,
        var opt_type: Int = 0,
        var transaction_type: Int = 0,
        var transaction_id: Int = 0,
        var got_num: Double = 0.0,
        var cost_num: Double = 0.0,
        var status: Int = 0,
        var desc: String = "",
        var created_time: Long = 0,
        var updated_time: Long = 0
    ) : Serializable

    data class Pager(
        var total: Int = 0,
        var page: Int = 0
    ) : Serializable
}
