/*
 * Serializable user account record holding scores, Alipay user and name, server time, a new-user
 * flag, and rate, limit and today_read values.
 */
package com.daltavex.allfree.model

import java.io.Serializable

/**
 * 用户数据
 */
class AccountBean : Serializable {
    var total_score: Long = 0
    var score_today: Long = 0
    var score_today_expire : Long = 0
    var score: Long = 0
    var user_id : String = ""
    var alipay_user : String = ""
    var alipay_name : String = ""
    var servers_time : Long = 0
    var is_new : Boolean = false
    var rate : Double = 0.0
    var limit : Double = 0.0
    var today_read : Double = 0.0
}
