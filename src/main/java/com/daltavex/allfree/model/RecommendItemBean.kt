package com.daltavex.allfree.model

/**
 * An item of a recommend list (SortBean): the same item as in the recommend book groups.
 */
typealias RecommendItemBean = RecommendBookItemBean
