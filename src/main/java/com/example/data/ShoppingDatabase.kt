/*
 * Keeps one process-wide Room database over the four entity tables, built on the first request.
 */
package com.example.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [ShoppingItem::class, CustomCategory::class, SharedList::class, SavedStore::class],
    version = 1,
    exportSchema = false
)
abstract class ShoppingDatabase : RoomDatabase() {
    abstract fun shoppingDao(): ShoppingDao

    companion object {
        @Volatile
        private var INSTANCE: ShoppingDatabase? = null

        /**
         * The unlocked read serves the common case. The second read inside synchronized stops two
         * racing first callers from each building a database, and the application context keeps
         * the database from holding an activity.
         */
        fun getDatabase(context: Context): ShoppingDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    ShoppingDatabase::class.java,
                    "shopping_database"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
