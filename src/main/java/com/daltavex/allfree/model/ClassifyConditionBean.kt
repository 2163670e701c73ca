/*
 * Groups three lists of filter options (type, progress and score), the option currently picked in
 * each, and a list of classify items; getCurrentPosition finds where the picked type sits in its
 * list by matching urlid.
 */
package com.daltavex.allfree.model

import java.io.Serializable

class ClassifyConditionBean : Serializable
{
    var conditionType: List<FilterConditionTypeBean>? = emptyList()
    var conditionProgress: List<FilterConditionTypeBean>? = emptyList()
    var conditionScore: List<FilterConditionTypeBean>? = emptyList()
    // The current selections default to new FilterConditionTypeBean instances rather than null.
    var currentType: FilterConditionTypeBean? = FilterConditionTypeBean()
    var currentProgress: FilterConditionTypeBean? = FilterConditionTypeBean()
    var currentScore: FilterConditionTypeBean? = FilterConditionTypeBean()
    var changeSubject: Int = -1
    var classifyItemList: List<ClassifyItemBean>? = emptyList()

    // Index of currentType within conditionType by urlid, or -1
    fun getCurrentPosition():Int{
        // Returns -1 when currentType is null or conditionType is null or empty; with repeated
        // urlids the first match wins, so urlids [a, b, b] with current b give 1.
        if (currentType != null && !conditionType.isNullOrEmpty()){
            for (i in 0 until conditionType!!.size) {
                if(currentType!!.urlid == conditionType!![i].urlid){
                    return i
                }
            }
        }
        return -1
    }
}
