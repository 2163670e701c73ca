/*
 * Serializable holder for a paged list of coin detail records, each one a CoinDetail with
 * string-typed fields.
 */
package com.daltavex.allfree.model

import java.io.Serializable

/**
 * 快钻明细
 */
class CoinDetailsBean : Serializable {

    /**
     * Both stay null until assigned, so readers must handle a missing pager or list.
     */
    var pager: Pager? = null
    var list: List<CoinDetail>? = null

    data class Pager(
            var page: Int,
            var count: Int
    ) : Serializable

    data class CoinDetail(
            var id: String,
            var user_id: String,
            var type: String,
            var coins: String,
            var created_time: String,
            var deposit_type: String,
            var depoist_desc: String
    ) : Serializable


}
