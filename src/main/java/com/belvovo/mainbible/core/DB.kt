/*
 * Process-wide holder for the loaded name lists and text. Both must be assigned before any read.
 */
package com.belvovo.mainbible.core

object DB {
    lateinit var books : Books
    lateinit var bible : Bible

    fun getBookName(bookIndex: Int): String {
        // Old-testament names come first, so new-testament indexes continue after them. An
        // out-of-range index throws.
        val bookNames = books.oldTestament + books.newTestament
        return bookNames[bookIndex]
    }
}
