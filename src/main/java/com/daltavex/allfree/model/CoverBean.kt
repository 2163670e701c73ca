package com.daltavex.allfree.model

import java.io.Serializable

/**
 * 封面数据
 */
data class CoverBean(
    //作品背景
    var imageBgRid: Int? = 0,
    //作品封面
    var imageTopRid: Int? = 0
) : Serializable {

}
