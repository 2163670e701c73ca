/*
 * Serializable record of cuid, cexp and gold and coin counts, with the server time kept as a
 * string.
 */
package com.daltavex.allfree.model

import java.io.Serializable

data class BuyComicResultBean(
        var
        cuid: String = "",
        var cexp: String = "",
        var cgold: Int = 0,
        var cgold_recharge: Int = 0,
        var remain_coin: Int = 0,
        var serverTime: String = ""

) : Serializable
