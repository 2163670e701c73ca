/*
 * Holds in-progress and finished download counts plus a text label.
 */
package com.daltavex.allfree.model

import java.io.Serializable

class DownSelectBean(
    var downingSum: Int=0,
    var downedNum: Int=0,
    var downingStr: String=""
) : Serializable
