package com.belvovo.mainbible.core

object DB {
    lateinit var Books : Books
    lateinit var Bible : Bible

    /**
     * Throws if Books has not been assigned yet or if the index is out of range.
     */
    fun getBookName(bookIndex: Int): String {
        // Old Testament names come first, so New Testament indices continue after the Old
        // Testament count.
        val bookNames = Books.OldTestament + Books.NewTestament
        return bookNames[bookIndex]
    }
}
