/*
 * Response envelope with status, messages and timestamps, and a payload kept as a raw string;
 * every field is nullable.
 */
package com.daltavex.allfree.model

import java.io.Serializable

class ResultBean(
    var status: Int? = 0,
    var msg: String? = "",
    var data: String? = "",
    var servicetime: Long? = 0,
    var server_time: Long? = 0,
    var advertiser: String? = "",
    var message: String? = ""
) :
    Serializable
