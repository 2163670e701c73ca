/*
 * Holds a nested serializable model: the outer bean wraps one Couponsinfo and a logid, and
 * Couponsinfo holds a list of Coupon entries. Every field has a default, so each class can be
 * built with no arguments and starts empty or zero.
 */
package com.daltavex.allfree.model

import java.io.Serializable

data class WelfareCouponAchieveBean(
        var couponsinfo: Couponsinfo = Couponsinfo(),
        var logid: Int = 0
) : Serializable {

    /**
     * Implements Serializable because the outer bean stores it in a field, and Java serialization
     * needs every field it writes to be serializable.
     */
    data class Couponsinfo(
            var auto_popup: Int = 0,
            var coupons: List<Coupon> = listOf(),
            var flag: String = "",
            var id: Int = 0,
            var limit_times: Int = 0,
            var remain_times: Int = 0
    ) : Serializable {
        /**
         * Is referenced as Couponsinfo.Coupon and is serializable because the coupons list holds
         * it.
         */
        data class Coupon(
                var amount: Int = 0,
                var expect_overdue_time: Long = 0,
                var free_type: Int = 0,
                var overdue_days: String = "",
                var target_chapter: Int = 0,
                var target_comic: String = "",
                var target_name: String = "",
                var target_subname: String = "",
                var target_type: Int = 0,
                var target_unit: Int = 0
        ) : Serializable
    }
}
