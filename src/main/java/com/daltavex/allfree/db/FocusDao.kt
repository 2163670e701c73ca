/*
 * Room DAO for t_focus, queried by comic_id. The list insert replaces conflicting rows, while the
 * single insert uses Room's default ABORT strategy and throws on a primary-key clash, so re-saving
 * an existing bean needs the list form or a delete first.
 */
package com.daltavex.allfree.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltavex.allfree.model.FocusBean

@Dao
interface FocusDao {
    //想要实现insert操作，只需简单的传一个或多个要插入的对象实例即可
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(beans: List<FocusBean>)

    //只能有一个主key,autogenerate时，必须是Integer或Long类型
    @Insert
    fun insert(bean: FocusBean)


    //想要实现delete操作，只需简单的传一个或多个要删除的对象实例即可
    @Delete
    fun delete(beans: List<FocusBean>)

    /**
     * Removes rows by column value rather than by primary key, so the stored bean is not needed.
     */
    @Query("delete from t_focus where comic_id= :comicId")
    fun deleteByComicId(comicId:String)

    @Delete
    fun delete(bean: FocusBean)

    @Query("delete from t_focus")
    fun deleteAll()

    //查询整个数据表
    @Query("select * from t_focus")
    fun loadAll(): MutableList<FocusBean>

    //条件查询：获取该表中符合某一条件下查询到的数据
    //通过FocusBean中指定的字段来查询
    @Query("select * from t_focus where comic_id = :comicId ")
    fun loadByComicId(comicId: String): FocusBean?

}
