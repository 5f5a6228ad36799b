package com.belvovo.mainbible.ui.favourites

/**
 * A verse with its place: book, chapter and verse are 0-based indexes into DB.bible.
 */
data class FavVerse(
    val verse: String,
    val bookName: String,
    val bookNo: Int,
    val chapterNo: Int,
    val verseNo: Int,
    val verseId: String
)
