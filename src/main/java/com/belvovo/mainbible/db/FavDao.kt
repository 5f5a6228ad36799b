package com.belvovo.mainbible.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FavDao {

    /**
     * Oldest first, in the order they were added; FavouritesFragment reverses it.
     */
    @Query("SELECT * FROM Fav ORDER BY rowid")
    fun getAllFav(): LiveData<List<Fav>>

    /**
     * A verse already kept is left as it is, so adding it twice still leaves one row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(fav: Fav)

    @Delete
    fun delete(fav: Fav)

    @Query("DELETE FROM Fav")
    fun deleteAll()
}
