package com.daltavex.allfree.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A key/value row (table map_bean), e.g. the stored config or user JSON.
 */
@Entity(tableName = "map_bean")
data class MapBean(@PrimaryKey var k: String, var v: String?)
