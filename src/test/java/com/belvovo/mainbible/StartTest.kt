/*
 * Checks that the splash loads the Bible and opens the main screen on the book list, titled Bible,
 * with six books in order and at least two chapters each.
 */
package com.belvovo.mainbible

import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.core.DB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun splashLoadsTheBibleAndOpensTheBookList() {
        val main = launchMain()
        assertEquals("Bible", main.supportActionBar?.title.toString())
        assertEquals(listOf("Genesis", "Exodus", "Psalms", "Matthew", "John", "Romans"),
            rows(main.findViewById<RecyclerView>(R.id.booksRecyclerView)!!, R.id.textViewBook))
        assertEquals(6, DB.bible.books.size)
        assertTrue(DB.bible.books.all { it.chapters.size >= 2 })
    }
}
