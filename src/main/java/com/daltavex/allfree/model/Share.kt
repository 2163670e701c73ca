/*
 * Share task record; no property has a default, so all six must be passed.
 */
package com.daltavex.allfree.model

data class Share (
    var name: String,
    var score: Int,
    var task_id: Int,
    var total_number: Int,
    var used_number: Int,
    var user_id: Int
    )
