/*
 * Drives the Bible tab and the reader end to end under Robolectric: opening a book, the navigate
 * button and dialog, chapter index buttons and paging, the transition setting, the zoom-out
 * transformer, the verse popup's actions and the bookmark item. Each test starts from launchMain
 * and goes through the shared helpers, running the main looper with waitFor wherever the app works
 * asynchronously. Expected texts come from the loaded Bible, whose six books put John at index 4.
 */
package com.belvovo.mainbible

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.belvovo.mainbible.chapters.ChaptersActivity
import com.belvovo.mainbible.chapters.ZoomOutPageTransformer
import com.belvovo.mainbible.core.SharedPrefHandler
import com.belvovo.mainbible.db.FavDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BibleTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Highlighted verses are found by comparing each row's current text colour with this resolved
     * colour.
     */
    private val highlight = ContextCompat.getColor(app, R.color.highlightText)

    private fun pager(reader: ChaptersActivity) = reader.findViewById<ViewPager2>(R.id.chaptersViewPager)!!

    /**
     * One button per chapter, in chapter order, taken as the children of the index layout.
     */
    private fun indexButtons(reader: ChaptersActivity) =
        reader.findViewById<android.widget.LinearLayout>(R.id.linearLayoutChaptersIndex)!!.let { l -> (0 until l.childCount).map { l.getChildAt(it) } }

    /** Taps verse [verse] of the page shown and picks [item] from its popup. */
    private fun verseAction(reader: ChaptersActivity, verse: Int, item: Int) {
        pickFromPopup(rowViews(page(reader, pager(reader).currentItem))[verse], item)
        // Share starts an activity and the other actions show a toast; peek leaves the intent for
        // the test to take later. Once any toast exists this wait passes at once, so tests reset
        // toasts before checking a new one.
        waitFor { ShadowToast.getLatestToast() != null || shadowOf(reader).peekNextStartedActivity() != null }
    }

    @Test
    fun tappingABookOpensItsChaptersAtTheFirst() {
        // Stored as a string, as the text size preference keeps it; the first book row must then
        // be 22 in size.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("text_size", "22").commit()
        val main = launchMain()
        val first = rowViews(main.findViewById(R.id.booksRecyclerView)!!)[0] as TextView
        assertEquals(22f, first.textSize)
        val reader = openBook(main, "John")
        assertEquals("John", reader.title)
        // One pager page and one index button per chapter; John has two here.
        assertEquals(2, pager(reader).adapter!!.itemCount)
        assertEquals(2, indexButtons(reader).size)
        assertEquals(0, pager(reader).currentItem)
        assertEquals("1.\tIn the beginning was the Word, and the Word was with God, and the Word was God.",
            rows(page(reader, 0), R.id.textViewVerse)[0])
        // No chapter or verse given (999): the first chapter, and no verse highlighted.
        assertTrue(rowViews(page(reader, 0)).none { (it as TextView).currentTextColor == highlight })
    }

    /**
     * A 240dp tall screen keeps the book list scrollable. Scrolling down twice must leave the
     * navigate button hidden and scrolling back up must show it; idling for a second lets any show
     * or hide animation finish before isShown is read.
     */
    @Test
    @Config(qualifiers = "h240dp")
    fun navigateButtonStaysHiddenWhileScrollingDown() {
        val main = launchMain()
        val list = main.findViewById<RecyclerView>(R.id.booksRecyclerView)!!
        fun scrollShowsButton(dy: Int): Boolean {
            list.scrollBy(0, dy)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            return main.findViewById<View>(R.id.navigateFab)!!.isShown
        }
        assertEquals(listOf(false, false, true), listOf(scrollShowsButton(10), scrollShowsButton(10), scrollShowsButton(-10)))
    }

    @Test
    fun navigateDialogOpensTheChosenVerseHighlighted() {
        val main = launchMain()
        main.findViewById<android.view.View>(R.id.navigateFab)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        fun spinner(id: Int) = dialog.findViewById<Spinner>(id)!!
        // Book 4 is John; its spinners then fill with two chapters and the five verses of its
        // first chapter.
        spinner(R.id.spinnerBook).setSelection(4)
        waitFor { spinner(R.id.spinnerChapter).count == 2 && spinner(R.id.spinnerVerse).count == 5 }
        spinner(R.id.spinnerChapter).setSelection(1)
        // Chapter index 1 of John has three verses, so verse index 2 is its last, the row that
        // must be highlighted on page 1.
        waitFor { spinner(R.id.spinnerVerse).count == 3 }
        spinner(R.id.spinnerVerse).setSelection(2)
        waitFor { true }
        dialog.findViewById<TextView>(R.id.btnOpen)!!.performClick()
        val reader = follow(main, ChaptersActivity::class.java)
        assertEquals("John", reader.title)
        assertEquals(1, pager(reader).currentItem)
        val colours = rowViews(page(reader, 1)).map { (it as TextView).currentTextColor }
        assertEquals(listOf(false, false, true), colours.map { it == highlight })
    }

    @Test
    fun indexButtonsAndPagingMarkTheChapterShown() {
        val reader = openBook(launchMain(), "Genesis")
        // Compared by constant state, because each getDrawable call can return a new drawable that
        // shares the resource's state.
        val normal = reader.getDrawable(R.drawable.ic_index_background_normal)!!.constantState
        val marked = reader.getDrawable(R.drawable.ic_index_background_highlighted)!!.constantState
        fun marks() = indexButtons(reader).map { it.background.constantState === marked }
        indexButtons(reader)[1].performClick()
        waitFor { pager(reader).currentItem == 1 }
        assertEquals(listOf(false, true), marks())
        assertSame(normal, indexButtons(reader)[0].background.constantState)
        // Moving the pager directly, without a button, must move the mark back to the first
        // button.
        pager(reader).currentItem = 0
        waitFor { true }
        assertEquals(listOf(true, false), marks())
    }

    @Test
    fun zoomOutTransitionFollowsTheSetting() {
        fun transformer(reader: ChaptersActivity): Any? {
            // ViewPager2 has no public getter for its transformer, so its private adapter field
            // and method are read by reflection.
            val adapter = ViewPager2::class.java.getDeclaredField("mPageTransformerAdapter").apply { isAccessible = true }.get(pager(reader))
            return adapter.javaClass.getDeclaredMethod("getPageTransformer").apply { isAccessible = true }.invoke(adapter)
        }
        assertTrue(transformer(openBook(launchMain(), "Genesis")) is ZoomOutPageTransformer)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("transition_effects", false).commit()
        assertNull(transformer(openBook(launchMain(), "Genesis")))
    }

    @Test
    fun zoomOutMovesBothNeighboursTowardTheCentre() {
        // Laid out so the views have a width for the transformer to translate by.
        val left = android.view.View(app).apply { layout(0, 0, 1000, 1000) }
        val right = android.view.View(app).apply { layout(0, 0, 1000, 1000) }
        ZoomOutPageTransformer().transformPage(left, -0.5f)
        ZoomOutPageTransformer().transformPage(right, 0.5f)
        // A page half off to the left moves right, and one half off to the right moves left by the
        // same amount.
        assertTrue(left.translationX > 0)
        assertEquals(-left.translationX, right.translationX)
    }

    @Test
    fun verseActionsBookmarkFavouriteShareAndCopy() {
        val reader = openBook(launchMain(), "John")
        indexButtons(reader)[1].performClick()
        waitFor { pager(reader).currentItem == 1 }

        verseAction(reader, 2, R.id.item_bookmark)
        assertEquals(app.getString(R.string.bookmark_saved), ShadowToast.getTextOfLatestToast())
        val bookmark = SharedPrefHandler.getBookmark(app)!!
        // Verse index 2 on page 1 of John is saved with book index 4 and 0-based chapter and
        // verse.
        assertEquals(listOf("John", 4, 1, 2), listOf(bookmark.bookName, bookmark.bookIndex, bookmark.chapterIndex, bookmark.verseIndex))

        // Room is used off the main thread; the table starts empty so the id check below sees only
        // this verse.
        offMain { FavDatabase.getDatabase(app).clearAllTables() }
        ShadowToast.reset()
        verseAction(reader, 2, R.id.item_fav)
        assertEquals(app.getString(R.string.added_to_fav), ShadowToast.getTextOfLatestToast())
        waitFor { favIds().isNotEmpty() }
        // The toast from the first pick is still the latest, so verseAction returns at once; the
        // sleep gives the second pick's write time to finish.
        verseAction(reader, 2, R.id.item_fav)
        Thread.sleep(300)
        // The same verse picked twice leaves one row, whose id carries book 04, chapter 001 and
        // verse 002, matching the bookmark's indexes.
        assertEquals(listOf("04001002"), favIds())

        verseAction(reader, 2, R.id.item_share)
        val chooser = shadowOf(reader).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // Shared text is the verse, a blank line, the 1-based reference, a blank line and the
        // app's share message.
        assertTrue(text.startsWith("And when they wanted wine, the mother of Jesus saith unto him, They have no wine.\n\nJohn 2:3\n\n" + app.getString(R.string.share_app_message)))

        ShadowToast.reset()
        verseAction(reader, 2, R.id.item_copy)
        assertEquals(app.getString(R.string.copied), ShadowToast.getTextOfLatestToast())
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(text, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun bookmarkItemOpensTheSavedVerseOrSaysThereIsNone() {
        val main = launchMain()
        main.findViewById<android.view.View>(R.id.item_bookmark)!!.performClick()
        assertEquals(app.getString(R.string.no_bookmarks), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)

        // Psalms chapter index 1, verse index 2: the reader must open on page 1 with its third row
        // highlighted.
        SharedPrefHandler.saveBookmark(main, SharedPrefHandler.Bookmark("Psalms", 2, 1, 2))
        main.findViewById<android.view.View>(R.id.item_bookmark)!!.performClick()
        val reader = follow(main, ChaptersActivity::class.java)
        assertEquals("Psalms", reader.title)
        assertEquals(1, pager(reader).currentItem)
        assertEquals(highlight, (rowViews(page(reader, 1))[2] as TextView).currentTextColor)
    }
}
