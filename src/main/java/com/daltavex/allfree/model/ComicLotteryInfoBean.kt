package com.daltavex.allfree.model

import java.io.Serializable

/**
 * Lottery state: draws left today (award_limit) and the latest winners shown in the notice bar.
 */
data class ComicLotteryInfoBean(
    var award_limit: Int = 0,
    var award_list: MutableList<AwardListBean> = ArrayList()
) : Serializable {

    data class AwardListBean(
        var uname: String = "",
        var uhead_image: String = "",
        var award: String = ""
    ) : Serializable
}
