/*
 * Room DAO for t_read_history, read either as one row by chapter_id or as every row of a comic by
 * comic_id. The list insert replaces conflicting rows, while the single insert uses the default
 * ABORT strategy and throws if the primary key already exists.
 */
package com.daltavex.allfree.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltavex.allfree.model.ReadHistoryBean

@Dao
interface ReadHistoryDao {

    //想要实现insert操作，只需简单的传一个或多个要插入的对象实例即可
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(beans: List<ReadHistoryBean>)

    //只能有一个主key,autogenerate时，必须是Integer或Long类型
    @Insert
    fun insert(bean: ReadHistoryBean)


    //想要实现delete操作，只需简单的传一个或多个要删除的对象实例即可
    @Delete
    fun delete(beans: List<ReadHistoryBean>)


    /**
     * Matches by primary key only; a bean with no stored counterpart deletes nothing.
     */
    @Delete
    fun delete(bean: ReadHistoryBean)

    @Query("delete from t_read_history")
    fun deleteAll()

    //查询整个数据表
    @Query("select * from t_read_history")
    fun loadAll(): MutableList<ReadHistoryBean>

    //条件查询：获取该表中符合某一条件下查询到的数据
    //通过ReadHistoryBean中指定的字段来查询
    @Query("select * from t_read_history where chapter_id = :chapterId ")
    fun loadByChapterId(chapterId: String): ReadHistoryBean?

    @Query("select * from t_read_history where comic_id = :comicId ")
    fun loadAllByComicId(comicId: String): MutableList<ReadHistoryBean>

}
