/*
 * Room DAO for t_task_new. Its filtered lookups all take a user_id and all drop rows with status
 * 3, while loadAll and deleteAll ignore both. The list insert replaces conflicting rows, but the
 * single insert throws on a primary-key clash. Callers pick a query by which of task_id,
 * task_type, trigger_type and target_limit they must pin down.
 */
package com.daltavex.allfree.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltavex.allfree.model.TaskNewBean

@Dao
interface TaskNewDao {
    //想要实现insert操作，只需简单的传一个或多个要插入的对象实例即可
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(beans: List<TaskNewBean>)

    //只能有一个主key,autogenerate时，必须是Integer或Long类型
    @Insert
    fun insert(bean: TaskNewBean)


    //想要实现delete操作，只需简单的传一个或多个要删除的对象实例即可
    @Delete
    fun delete(beans: List<TaskNewBean>)


    @Delete
    fun delete(bean: TaskNewBean)

    @Query("delete from t_task_new")
    fun deleteAll()

    //查询整个数据表
    @Query("select * from t_task_new")
    fun loadAll(): MutableList<TaskNewBean>

    //条件查询：获取该表中符合某一条件下查询到的数据
    //通过TaskNewBean中指定的字段来查询
    @Query("select * from t_task_new where task_id = :taskId and status != 3 and user_id=:userId")
    fun loadByUserIdAndTaskId(userId: String, taskId: Int): MutableList<TaskNewBean>


    /**
     * Also drops status 2, unlike the other user-scoped queries.
     */
    @Query("select * from t_task_new where user_id=:userId and status != 3 and status != 2")
    fun loadByUserId(userId: String): MutableList<TaskNewBean>

    /**
     * Only matches task_type 0, on top of the user, task and trigger filters.
     */
    @Query("select * from t_task_new where user_id=:userId and task_type = 0 and task_id =:taskId and trigger_type = :triggerType and status !=3 ")
    fun loadByUserIdAndTaskIdAndTriggerType(userId: String,taskId: Int, triggerType: Int): MutableList<TaskNewBean>

    @Query("select * from t_task_new where trigger_type = :triggerType and user_id=:userId and status != 3")
    fun loadByUserIdAndTriggerType(userId: String, triggerType: Int): MutableList<TaskNewBean>

    /**
     * Matches rows whose target_limit equals the argument; rows with SQL NULL in target_limit
     * match neither this query nor the next, because comparisons with NULL are never true.
     */
    @Query("select * from t_task_new where user_id=:userId and trigger_type = :triggerType and target_limit =:targetLimit and status !=3 ")
    fun loadByUIdAndTTypeAndTlimitIsNull(userId: String,triggerType: Int,targetLimit:String): MutableList<TaskNewBean>

    @Query("select * from t_task_new where user_id=:userId and trigger_type = :triggerType and target_limit !=:targetLimit and status !=3 ")
    fun loadByUIdAndTTypeAndTlimitNotNull(userId: String,triggerType: Int,targetLimit:String): MutableList<TaskNewBean>

}
