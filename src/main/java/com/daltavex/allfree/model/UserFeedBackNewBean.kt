/*
 * Carries one feedback entry as a serializable data class. Every property has a default, so it can
 * be built with no arguments, and its timestamps are kept as strings.
 */
package com.daltavex.allfree.model

import java.io.Serializable

data class UserFeedBackNewBean (
                   var id : Int = 0,
                   var title : String = "",
                   var content : String = "",
                   var type : String = "",
                   var status : Int = 0,
                   var isroll : Int = 0,
                   var create_time : String = "",
                   var update_time : String = "")
    :Serializable
