/*
 * Tests the favourites tab against the Room table of verse ids: rows listed newest first with text
 * and reference, the text size setting, the empty state, the row popup's copy, share and remove,
 * and the delete-all confirmation. Every test starts from an empty table, fills it either directly
 * through FavDao on a worker thread or through the reader's popup, then opens the tab and waits
 * for loading to end. Database writes and snackbars arrive asynchronously, so checks wait on them
 * rather than reading at once.
 */
package com.belvovo.mainbible

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.db.Fav
import com.belvovo.mainbible.db.FavDatabase
import com.belvovo.mainbible.ui.favourites.FavouritesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class FavouritesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One database handle for setup and checks; Room rejects queries on the main thread, so every
     * use of it goes through offMain.
     */
    private val db = FavDatabase.getDatabase(app)

    @Before
    fun noFavourites() = offMain { db.clearAllTables() }

    private fun favouritesTab(main: MainActivity): RecyclerView {
        main.findViewById<View>(R.id.navigation_favourites)!!.performClick()
        // The progress bar is gone once the fragment has built its rows.
        waitFor { main.findViewById<View>(R.id.favLoadingProgressBar)?.visibility == View.GONE }
        return main.findViewById(R.id.favRecyclerView)!!
    }

    private fun visible(main: MainActivity, id: Int) = main.findViewById<View>(id)!!.isShown

    /** Waits until a snackbar on the screen says [message]. */
    private fun waitForSnackbar(main: MainActivity, message: Int) {
        // Walks the whole view tree from the window's decor view and collects the text of every
        // snackbar message view.
        fun texts(v: View): List<CharSequence> = when {
            v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            v.id == com.google.android.material.R.id.snackbar_text -> listOf((v as TextView).text)
            else -> emptyList()
        }
        waitFor { app.getString(message) in texts(main.window.decorView).map { it.toString() } }
    }

    /** Adds verse [verse] of the first chapter of [book] from the reader's popup. */
    private fun addFromReader(main: MainActivity, book: String, verse: Int) {
        val reader = openBook(main, book)
        // The write is asynchronous, so the count taken before it tells when this verse's row has
        // landed.
        val count = favIds().size
        pickFromPopup(rowViews(page(reader, 0))[verse], R.id.item_fav)
        waitFor { favIds().size == count + 1 }
    }

    @Test
    fun versesAddedInTheReaderAreListedNewestFirst() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("text_size", "20").commit()
        val main = launchMain()
        // John verse index 2 is added before Genesis verse index 0, so newest first puts Genesis
        // 1:1 above John 1:3.
        addFromReader(main, "John", 2)
        addFromReader(main, "Genesis", 0)
        val list = favouritesTab(main)
        waitFor { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("In the beginning God created the heaven and the earth.",
            "All things were made by him; and without him was not any thing made that was made."), rows(list, R.id.textViewVerse))
        assertEquals(listOf("Genesis 1:1", "John 1:3"), rows(list, R.id.textViewVerseDesc))
        assertEquals(20f, rowViews(list)[0].findViewById<TextView>(R.id.textViewVerse).textSize)
        assertFalse(visible(main, R.id.noFavLayout))
        assertTrue(visible(main, R.id.deleteAllFab))
    }

    @Test
    fun verseIdGivesBookChapterAndVerse() {
        // The ids read as two digits of book, three of chapter and three of verse, all 0-based:
        // "05001001" is Romans 2:2 and "00000004" is Genesis 1:5, listed in reverse of insertion.
        offMain { db.favDao().insert(Fav("05001001")); db.favDao().insert(Fav("00000004")) }
        val list = favouritesTab(launchMain())
        assertEquals(listOf("And God called the light Day, and the darkness he called Night. And the evening and the morning were the first day.",
            "But we are sure that the judgment of God is according to truth against them which commit such things."), rows(list, R.id.textViewVerse))
        assertEquals(listOf("Genesis 1:5", "Romans 2:2"), rows(list, R.id.textViewVerseDesc))
    }

    @Test
    fun theShownListChangesOnTheMainThreadAndOnlyToTheLatestEmission() {
        offMain { db.favDao().insert(Fav("00000000")); db.favDao().insert(Fav("04000000")) }
        val main = launchMain()
        val list = favouritesTab(main)
        // The tab's fragment is the first child of the navigation host, itself the activity's
        // first fragment.
        val fragment = main.supportFragmentManager.fragments[0].childFragmentManager.fragments[0] as FavouritesFragment
        // As the observer does: the newest emission, rebuilt off the main thread.
        fragment.allFavVersesId = listOf(Fav("00000000"))
        offMain { fragment.fetchVerseDetailsById(fragment.allFavVersesId) }
        // The rebuild ran off the main thread, but the list keeps its two rows until the main
        // looper runs.
        assertEquals(2, list.adapter!!.itemCount)
        // An older emission whose rebuild ends later.
        offMain { fragment.fetchVerseDetailsById(listOf(Fav("00000000"), Fav("04000000"))) }
        waitFor { true }
        // After the looper runs, the older two-id rebuild has not replaced the one-row list for
        // the latest ids.
        assertEquals(listOf("Genesis 1:1"), rows(list, R.id.textViewVerseDesc))
    }

    @Test
    fun noFavouritesShowsTheEmptyStateWithoutDeleteAll() {
        val main = launchMain()
        favouritesTab(main)
        assertTrue(visible(main, R.id.noFavLayout))
        assertFalse(visible(main, R.id.deleteAllFab))
    }

    @Test
    fun rowPopupCopiesSharesAndRemoves() {
        // Psalms 1:1 is added first, so newest first puts Matthew 2:2 in row 0.
        offMain { db.favDao().insert(Fav("02000000")); db.favDao().insert(Fav("03001001")) }
        val main = launchMain()
        val list = favouritesTab(main)
        rowViews(list)[0].performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        // Hidden menu items are filtered out, so only the items this popup shows are compared.
        assertEquals(listOf("Copy", "Share", "Remove from favourites"),
            (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() })

        val text = "Saying, Where is he that is born King of the Jews? for we have seen his star in the east, and are come to worship him.\n\nMatthew 2:2\n\n" +
            app.getString(R.string.share_app_message)
        pickFromPopup(rowViews(list)[0], R.id.item_copy)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy and share both give the verse, its reference and the share message; only the start
        // is compared.
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.startsWith(text))
        waitForSnackbar(main, R.string.copied)

        pickFromPopup(rowViews(list)[0], R.id.item_share)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(text))

        pickFromPopup(rowViews(list)[0], R.id.item_fav)
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("Psalms 1:1"), rows(list, R.id.textViewVerseDesc))
        // Removing row 0 deletes Matthew's id and leaves Psalms in both the table and the list.
        assertEquals(listOf("02000000"), favIds())
        waitForSnackbar(main, R.string.removed_from_fav)
    }

    @Test
    fun deleteAllAsksFirst() {
        offMain { db.favDao().insert(Fav("00000000")); db.favDao().insert(Fav("04000000")) }
        val main = launchMain()
        val list = favouritesTab(main)
        main.findViewById<View>(R.id.deleteAllFab)!!.performClick()
        // Answering no leaves both rows in the table and in the list.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnNo)!!.performClick()
        waitFor { true }
        assertEquals(2, favIds().size)
        assertEquals(2, list.adapter!!.itemCount)

        main.findViewById<View>(R.id.deleteAllFab)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnYes)!!.performClick()
        waitFor { list.adapter!!.itemCount == 0 && visible(main, R.id.noFavLayout) }
        // Answering yes empties the table, shows the empty layout and hides the button.
        assertEquals(emptyList<String>(), favIds())
        assertFalse(visible(main, R.id.deleteAllFab))
    }
}
