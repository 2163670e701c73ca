package com.daltavex.allfree.model

import com.canyinghao.canadapter.much.MuchItemBean

/**
 * One row of the feedback detail list. Replies come from the server (type 1: customer service,
 * otherwise the user); the header row carries the feedback itself in mUserFeedBackMeBean.
 * layoutId (inherited) picks the row layout.
 */
class MyFeedbackDetailMuchItemBean : MuchItemBean() {
    var type: Int = 0
    var content: String? = null
    var create_time: String? = null
    var mUserFeedBackMeBean: UserFeedBackMeBean? = null
}
