/*
 * Room DAO for the t_download table, looked up by comic_id. Both inserts use REPLACE, so saving a
 * bean whose primary key already exists overwrites that row instead of failing, and deletes match
 * rows by the beans' primary keys.
 */
package com.daltavex.allfree.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltavex.allfree.model.DownloadBean

@Dao
interface DownloadDao {

    //想要实现delete操作，只需简单的传一个或多个要删除的对象实例即可
    @Delete
    fun delete(bean: DownloadBean)

    @Delete
    fun delete(beans: List<DownloadBean>)

    @Query("delete from t_download")
    fun deleteAll()


    //想要实现insert操作，只需简单的传一个或多个要插入的对象实例即可
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(bean: DownloadBean)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(beans: List<DownloadBean>)


    //查询整个数据表
    @Query("select * from t_download")
    fun loadAll(): MutableList<DownloadBean>

    /**
     * Returns null when no row has this comicId.
     */
    @Query("select * from t_download where comic_id = :comicId")
    fun load(comicId:String): DownloadBean?



}
