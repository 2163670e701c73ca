package com.daltavex.allfree.model

/**
 * Every field has a default, so it can be built empty. Only developerPayload may hold null.
 */
data class VerGPayOrderBean(
    var acknowledged: Boolean = false,
    var developerPayload: String? = "",
    var orderId: String = "",//订单ID
    var packageName: String = "",//package 名称
    var productId: String = "",//这就是个Sku ID
    var purchaseState: Int = 0,//订单状态
    var purchaseTime: Long = 0L,//订单创建时间
    var purchaseToken: String = "",
)
