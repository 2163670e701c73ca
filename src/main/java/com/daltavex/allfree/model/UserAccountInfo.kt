/*
 * Serializable data class of per-user score counters; all parameters have defaults, so Kotlin also
 * generates a no-argument constructor.
 */
package com.daltavex.allfree.model

import java.io.Serializable

data class UserAccountInfo(
        var user_id: String = "",
        var score: Int = 0,
        var total_score: Int = 0,
        var limit: Int = 0,
        var score_today: Int = 0,
        var score_today_expire: Int = 0,
        var today_read: Double = 0.0,
        var is_new: Boolean = false,
        var remain_day: Int = 0) : Serializable
