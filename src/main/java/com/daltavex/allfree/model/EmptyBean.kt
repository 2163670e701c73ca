/*
 * A Serializable type with no properties, so its instances carry no data.
 */
package com.daltavex.allfree.model

import java.io.Serializable

class EmptyBean : Serializable
