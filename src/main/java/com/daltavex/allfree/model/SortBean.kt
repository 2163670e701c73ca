/*
 * A serializable nested model holding a top number, an optional type with id and name, and titled
 * sections of RecommendItemBean lists.
 */
package com.daltavex.allfree.model

import java.io.Serializable

class SortBean : Serializable {
    /**
     * This is a non-null Int that defaults to 0, unlike the nullable reference fields.
     */
    var topnum = 0
    var type: TypeBean? = null
    var data: List<DataBean>? = null


    class TypeBean : Serializable {
        var id: String? = null
        var name: String? = null
    }

    class DataBean : Serializable {
        var list: List<RecommendItemBean>? = null
        var loopNum  =0
        var sort_type: String? = null
        var title: String? = null
    }
}
