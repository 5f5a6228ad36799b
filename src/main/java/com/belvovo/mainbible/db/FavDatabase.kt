package com.belvovo.mainbible.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [Fav::class],
    version = 1
)
abstract class FavDatabase: RoomDatabase() {
    abstract fun favDao(): FavDao

    companion object {
        // Singleton prevents multiple instances of database opening at the same time
        @Volatile
        private var INSTANCE: FavDatabase? = null

        /**
         * Double-checked locking: the lock is taken only while INSTANCE is null, and INSTANCE is
         * read again inside it, so two callers waiting at once share one database.
         */
        fun getDatabase(context: Context): FavDatabase {
            // if the INSTANCE is not null, then return it,
            // if it is, then create the database
            return INSTANCE ?: synchronized(this) {
                // applicationContext is used so the singleton holds no reference to an Activity.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    FavDatabase::class.java,
                    "Favourites"
                ).build()
                INSTANCE = instance
                instance
            }
        }
    }
}
