/*
 * Tests the Search tab end to end: an upper-case query finds verses regardless of case, in book
 * order, a tapped result opens the reader with that verse highlighted, and a blank query empties
 * the list. Results are read right after setText, since the search runs on each text change.
 */
package com.belvovo.mainbible

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.chapters.ChaptersActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Test
    fun searchListsMatchingVersesOpensOneAndIgnoresABlankQuery() {
        val main = launchMain()
        main.findViewById<View>(R.id.navigation_search)!!.performClick()
        waitFor { main.findViewById<View>(R.id.searchEditText) != null }
        val query = main.findViewById<EditText>(R.id.searchEditText)!!
        val list = main.findViewById<RecyclerView>(R.id.searchRecyclerView)!!

        query.setText("BEGINNING")
        assertEquals(listOf("Genesis 1:1", "John 1:1", "John 1:2"), rows(list, R.id.textViewVerseDesc))
        assertEquals("The same was in the beginning with God.", rows(list, R.id.textViewVerse)[2])

        rowViews(list)[2].performClick()
        val reader = follow(main, ChaptersActivity::class.java)
        assertEquals("John", reader.title)
        val colours = rowViews(page(reader, 0)).map { (it as TextView).currentTextColor }
        // John 1:2 is verse index 1 of the first page, so the second row is the highlighted one.
        assertEquals(1, colours.indexOf(ContextCompat.getColor(reader, R.color.highlightText)))

        query.setText("   ")
        assertEquals(0, list.adapter!!.itemCount)
    }
}
