/*
 * Pairs a list of coupon records with a Pager holding page and total; every property has a
 * default, so all three classes can be built without arguments.
 */
package com.daltavex.allfree.model

data class EffectCouponBean(
        var data: List<Data> = emptyList(),
        var pager: Pager = Pager()) {

    data class Pager(
            var page: Int = 0,
            var total: Int = 0
    )

    /**
     * Defaults of zero and empty string mean an instance built without arguments has no null
     * property.
     */
    data class Data(
            var created_time: Long = 0,
            var id: Int = 0,
            var overdue_time: Long = 0,
            var source_id: Int = 0,
            var source_type: Int = 0,
            var status: Int = 0,
            var target_chapter: Int = 0,
            var target_comic: Int = 0,
            var target_name: String = "",
            var target_subname: String = "",
            var type: Int = 0,
            var user_id: Int = 0
    )

}
