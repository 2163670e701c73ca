package com.daltavex.allfree.model

import java.io.Serializable

//可变为限时免费
data class TimingFreeBean(
    var start_time: Long=0,
    var end_time: Long=0
): Serializable
