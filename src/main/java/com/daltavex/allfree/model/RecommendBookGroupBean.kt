/*
 * Groups RecommendBookItemBean entries through MuchBean, tagged with a style type.
 */
package com.daltavex.allfree.model

import com.canyinghao.canadapter.much.MuchBean

data class RecommendBookGroupBean(var styleType: Int) : MuchBean<RecommendBookItemBean>()
