/*
 * Serializable sensitive-word record whose properties anyone can read but only the class itself
 * can set.
 */
package com.daltavex.allfree.model

import java.io.Serializable

class SensitiveWordBean : Serializable{
    var Id = 0
        private set
    var SensitiveType = 0
        private set
    var Value: String? = null
        private set
}
