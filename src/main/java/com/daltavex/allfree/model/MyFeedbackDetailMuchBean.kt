package com.daltavex.allfree.model

import com.canyinghao.canadapter.much.MuchBean

/**
 * The one group of the feedback detail list; its list holds the header, replies and footer.
 */
class MyFeedbackDetailMuchBean : MuchBean<MyFeedbackDetailMuchItemBean>()
