/*
 * Serializable welfare record with nested Welfare entries holding amount and target values; every
 * field has a non-null default.
 */
package com.daltavex.allfree.model

import java.io.Serializable

data class WelfareBean(
    /** 创建时间 */
    var created_time: String = "",
    /** 结束时间 */
    var end_time: String = "",
    /** ID */
    var id: Int = 0,
    /** 是否领取 */
    var is_achieve: Int = 0,
    /** 对应单位数量 */
    var limit_number: Int = 0,
    /** 单位 */
    var limit_unit: Int = 0,
    var name: String = "",
    /** 开始时间 */
    var start_time: String = "",
    var status: Int = 0,
    var type: Int = 0,
    /** 更新时间 */
    var updated_time: String = "",
    /** welfare 数组 */
    var welfare: List<Welfare> = listOf()
) : Serializable {
    /**
     * Each entry of the welfare list; it must be serializable too for the enclosing record to
     * serialize.
     */
    data class Welfare(
        var amount: Int = 0,
        var target_type: Int = 0,
        var target_unit: Int = 0
    ) : Serializable
}
