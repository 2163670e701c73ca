/*
 * Holds name, value and type strings; the no-argument constructor sets all three to empty.
 */
package com.daltavex.allfree.model

import java.io.Serializable

class ClassifyKindBean(var name: String, var value: String, var type: String) : Serializable{
    constructor() : this("", "", "")
}
