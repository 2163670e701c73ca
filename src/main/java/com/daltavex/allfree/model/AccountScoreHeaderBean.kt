/*
 * Carries a header's desc code as an Int and a show flag, off by default.
 */
package com.daltavex.allfree.model

import java.io.Serializable

class AccountScoreHeaderBean : Serializable {
    var desc = 0
    var isShow = false
}
