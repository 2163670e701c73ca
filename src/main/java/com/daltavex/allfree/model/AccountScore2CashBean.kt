package com.daltavex.allfree.model

import java.io.Serializable

/**
 * One withdraw option: the score it costs and the cash it pays. Serializable because it travels
 * as an intent extra to the bind screen. is_new marks an option that needs today's reading time;
 * remain_day is how many days such an option is still offered.
 */
data class AccountScore2CashBean(
    var score: Int = 0,
    var cash: Double = 0.0,
    var is_new: Boolean = false,
    var remain_day: Int = 0
) : Serializable
