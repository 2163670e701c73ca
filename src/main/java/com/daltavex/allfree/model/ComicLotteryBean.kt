package com.daltavex.allfree.model

/**
 * One prize cell of the lottery wheel: its label and icon resource (0 for none).
 */
data class ComicLotteryBean(
    var name: String = "",
    var iconId: Int = 0
)
