/*
 * Holds a named task record for a user, with its score and total and used counts.
 */
package com.daltavex.allfree.model

data class Video(
    var name: String,
    var score: Int,
    var task_id: Int,
    var total_number: Int,
    var used_number: Int,
    var user_id: Int
)
