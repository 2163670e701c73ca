/*
 * Room DAO for t_download_item, whose rows are found by comic_id and chapter_id. Both insert
 * overloads use REPLACE, so re-saving an item with an existing primary key overwrites it. Lookups
 * return an empty list when nothing matches, or null for the single-row query.
 */
package com.daltavex.allfree.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltavex.allfree.model.DownLoadItemBean

@Dao
interface DownloadItemDao {

    @Delete
    fun delete(bean: DownLoadItemBean)

    @Delete
    fun delete(beans: List<DownLoadItemBean>)

    @Query("delete from t_download_item")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(beans: List<DownLoadItemBean>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(bean: DownLoadItemBean)

    /**
     * Rows with status 3 are left out here, but loadAll and loadByComicIdAndStatus still return
     * them.
     */
    @Query("select * from t_download_item where comic_id = :comicId and status <> 3")
    fun loadByComicId(comicId:String): MutableList<DownLoadItemBean>

    @Query("select * from t_download_item where comic_id = :comicId and chapter_id =:chapter_id")
    fun loadByComicIdAndChapterId(comicId:String,chapter_id:String): DownLoadItemBean?

    @Query("select * from t_download_item where comic_id = :comicId and status = :status")
    fun loadByComicIdAndStatus(comicId:String,status:Int): MutableList<DownLoadItemBean>

    //查询整个数据表
    @Query("select * from t_download_item")
    fun loadAll(): MutableList<DownLoadItemBean>


}
