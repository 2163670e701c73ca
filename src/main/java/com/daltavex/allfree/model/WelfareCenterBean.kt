/*
 * Serializable container pairing welfare records with coupons; both default to empty lists.
 */
package com.daltavex.allfree.model

import java.io.Serializable

data class WelfareCenterBean(
    var welfare: List<WelfareBean> = listOf(),
    var coupons: List<FreeCouponBean> = listOf()
) : Serializable
