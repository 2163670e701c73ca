/*
 * Holds a list of nested Coupon records plus two integer counters; every property is a defaulted
 * var, so either class can be built with no arguments.
 */
package com.daltavex.allfree.model

data class FreeCouponBean(
    var auto_popup: Int = 0,

    var coupons: List<Coupon> = emptyList(),
    var remain_times: Int = 0
) {
    /**
     * Data class equality and hashCode cover all eleven fields.
     */
    data class Coupon(
        var amount: Int = 0,
        var expect_overdue_time: Long = 0,
        var free_type: Int = 0,
        var overdue_days: Int = 0,
        var overdue_time: String = "",
        var target_chapter: Int = 0,
        var target_comic: Int = 0,
        var target_name: String = "",
        var target_subname: String = "",
        var target_type: Int = 0,
        var target_unit: Int = 0
    )
}
