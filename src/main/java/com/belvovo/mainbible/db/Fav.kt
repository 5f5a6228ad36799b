package com.belvovo.mainbible.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One favourite verse. The verse id is the key, so a verse is kept once and is deleted by its id.
 */
@Entity
data class Fav(
    @PrimaryKey val verseId: String
)
