/*
 * Holds one comic's coupon record and its nested coupon entries as mutable data classes that Java
 * serialization can write.
 */
package com.daltavex.allfree.model

import java.io.Serializable

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor, and equals,
 * hashCode and copy cover all fourteen properties.
 */
data class WelfareCouponBean(
    var author_name: String = "",
    var auto_popup: Int = 0,
    var comic_id: String = "",
    var comic_cover: String = "",
    var comic_name: String = "",
    var coupons: List<Coupon> = listOf(),
    var flag: String = "",
    var id: Int = 0,
    var limit_times: Int = 0,
    var remain_times: Int = 0,
    var update_time: Long = 0,
    var server_time: Long = 0,
    var free_wait: Int = 0,
    var free_wait_endtime: Long = 0
): Serializable {
    /**
     * Coupon must itself be Serializable, because serializing the outer object also writes each
     * element of coupons.
     */
    data class Coupon(
        var amount: Int = 0,
        var expect_overdue_time: Long = 0,
        var free_type: Int = 0,
        var overdue_days: String = "",
        var target_chapter: Int = 0,
        var target_comic: Int = 0,
        var target_name: String = "",
        var target_subname: String = "",
        var target_type: Int = 0,
        var target_unit: Int = 0
    ): Serializable
}
