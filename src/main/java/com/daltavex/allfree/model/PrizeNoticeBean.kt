package com.daltavex.allfree.model

/**
 * A withdraw notice shown on the mine page: who took how much cash.
 */
data class PrizeNoticeBean(
    var uname: String = "",
    var cash: Double = 0.0
)
