/*
 * Kodein module that binds one lazily built Room AppDatabase stored under the name "app".
 */
package com.daltavex.allfree.di

import androidx.room.Room

import com.daltavex.allfree.App
import com.daltavex.allfree.db.AppDatabase

import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.singleton

private const val DB_MODULE_TAG = "DBModule"
val dbModule = Kodein.Module(DB_MODULE_TAG) {
    bind<AppDatabase>() with singleton {
        // When upgrading to a version with no migration, the destructive fallback drops and
        // recreates the tables and loses their data. Main-thread queries are allowed, so DAOs can
        // be called synchronously.
        Room.databaseBuilder(App.INSTANCE, AppDatabase::class.java, "app")
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build()
    }
}
