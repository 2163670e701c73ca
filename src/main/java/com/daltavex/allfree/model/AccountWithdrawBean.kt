/*
 * Holds a user's score as a Long, and limit and ecy_coin as Doubles, all zero until set.
 */
package com.daltavex.allfree.model

import java.io.Serializable

class AccountWithdrawBean : Serializable {
    var user_id = 0
    var score: Long = 0
    var limit = 0.0
    var ecy_coin = 0.0
}
