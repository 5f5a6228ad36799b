/*
 * Gson-mapped nested model of the scripture text. Books hold chapters, chapters hold verses, and
 * each verse keeps its id and text as strings.
 */
package com.belvovo.mainbible.core

import com.google.gson.annotations.SerializedName

data class Bible(
    @SerializedName("Book") var books: List<Book>
){
    data class Book(
        @SerializedName("Chapter") var chapters: List<Chapter>
    )

    data class Chapter(
        @SerializedName("Verse") var verses: List<Verse>
    )

    data class Verse(
        @SerializedName("Verseid") var verseid: String,
        @SerializedName("Verse") var verse: String
    )
}
