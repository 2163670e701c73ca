/*
 * Serializable holder pairing a Pager with a nullable list of Detail records for coin validity.
 */
package com.daltavex.allfree.model

import java.io.Serializable

/**
 * 快钻有效期
 */
class CoinValidityBean : Serializable {

    var pager: Pager? = null
    var list: List<Detail>? = null

    data class Pager(
            var page: Int,
            var count: Int
    ) : Serializable

    /**
     * Coin amounts and times are plain strings, so any arithmetic or date comparison needs parsing
     * first.
     */
    data class Detail(
            var id: String,
            var user_id: String,
            var got_coin: String,
            var remain_coin: String,
            var overdue_time: String,
            var got_desc: String,
            var created_time: String,
            var updated_time: String
    ) : Serializable

}
