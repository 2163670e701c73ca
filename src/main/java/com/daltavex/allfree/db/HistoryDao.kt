/*
 * Room DAO for t_history, shaped like FocusDao: the list insert replaces conflicting rows, the
 * single insert aborts and throws on a primary-key clash, and loadByComicId returns null when
 * nothing matches.
 */
package com.daltavex.allfree.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltavex.allfree.model.HistoryBean

@Dao
interface HistoryDao {
    //想要实现insert操作，只需简单的传一个或多个要插入的对象实例即可
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(beans: List<HistoryBean>)

    //只能有一个主key,autogenerate时，必须是Integer或Long类型
    @Insert
    fun insert(bean: HistoryBean)


    //想要实现delete操作，只需简单的传一个或多个要删除的对象实例即可
    @Delete
    fun delete(beans: List<HistoryBean>)


    /**
     * Deletes match only on the bean's primary key; its other field values are ignored.
     */
    @Delete
    fun delete(bean: HistoryBean)

    @Query("delete from t_history")
    fun deleteAll()

    //查询整个数据表
    @Query("select * from t_history")
    fun loadAll(): MutableList<HistoryBean>

    //条件查询：获取该表中符合某一条件下查询到的数据
    //通过HistoryBean中指定的字段来查询
    @Query("select * from t_history where comic_id = :comicId ")
    fun loadByComicId(comicId: String): HistoryBean?

}
