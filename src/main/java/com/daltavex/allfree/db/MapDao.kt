/*
 * Room DAO for the key-value table t_user_map, read by data_key; insertMapBean replaces any row
 * with the same primary key.
 */
package com.daltavex.allfree.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.daltavex.allfree.model.MapBean

@Dao
interface MapDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMapBean(repo: MapBean)

    @Query("delete from t_user_map")
    fun deleteMapBeans()

    /**
     * Returns null when the key is absent.
     */
    @Query("select * from t_user_map where data_key = :key")
    fun queryMapBean(key:String):MapBean?

    @Update
    fun updateMapBean(repo: MapBean)

}
