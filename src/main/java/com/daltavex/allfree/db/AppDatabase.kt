/*
 * Declares the Room database holding seven entity tables at schema version 4, with schema export
 * switched off. Room generates the implementation; callers get it from the dbModule singleton and
 * reach each table only through the DAO accessors below.
 */
package com.daltavex.allfree.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.daltavex.allfree.model.DownLoadItemBean
import com.daltavex.allfree.model.DownloadBean
import com.daltavex.allfree.model.FocusBean
import com.daltavex.allfree.model.HistoryBean
import com.daltavex.allfree.model.MapBean
import com.daltavex.allfree.model.ReadHistoryBean
import com.daltavex.allfree.model.TaskNewBean

/**
 *    desc   : 持久化数据库<br></br>
 */
@Database(entities = [FocusBean::class, TaskNewBean::class, HistoryBean::class, DownloadBean::class, DownLoadItemBean::class, ReadHistoryBean::class, MapBean::class], version = 4, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {


    /**
     * Each accessor returns the Room-generated DAO bound to this same database instance.
     */
    abstract fun focusDao(): FocusDao
    abstract fun taskNewDao(): TaskNewDao
    abstract fun historyDao():HistoryDao
    abstract fun downloadDao():DownloadDao
    abstract fun downloadItemDao():DownloadItemDao
    abstract fun readHistoryDao():ReadHistoryDao
    abstract fun userMapDao(): MapDao
}
