/*
 * Builds the app's single Room database, file "guardiao-db", on the first request; the volatile
 * field and the lock let concurrent first callers share one instance.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Room

object RoomDatabaseInstance {
    @Volatile
    private var instance: AppDatabase? = null

    fun getDatabase(context: Context): AppDatabase {
        return instance ?: synchronized(this) {
            // Re-checked under the lock: a thread that waited here takes the instance built meanwhile.
            instance?.let { return it }
            val applicationContext = context.applicationContext
            val newInstance = Room.databaseBuilder(
                applicationContext,
                AppDatabase::class.java,
                "guardiao-db"
            )
            .fallbackToDestructiveMigration()
            .build()
            instance = newInstance
            newInstance
        }
    }
}
