/*
 * Tests the More tab's settings and the splash's use of dark_theme. The first test changes
 * transition effects and text size through the preference screen, then checks that
 * SharedPrefHandler reads them and that the book list and the reader use the new size. The second
 * sets dark_theme before each launch and reads the default night mode that the splash then sets.
 */
package com.belvovo.mainbible

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.chapters.ChaptersActivity
import com.belvovo.mainbible.core.SharedPrefHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MoreTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun settingsChosenOnTheMoreTabAreTheOnesTheAppReads() {
        val main = launchMain()
        main.findViewById<View>(R.id.navigation_more)!!.performClick()
        // The preference list exists only once the More fragment's view is built, so the test
        // waits for it.
        waitFor { main.findViewById<View>(androidx.preference.R.id.recycler_view) != null }
        val list = main.findViewById<RecyclerView>(androidx.preference.R.id.recycler_view)!!
        val settings = rowViews(list)
        assertEquals(listOf("Dark theme", "Page transition effects", "Text size"),
            settings.map { it.findViewById<TextView>(android.R.id.title).text.toString() })

        // Transition effects start on, so one tap turns them off.
        settings[1].performClick()
        assertFalse(SharedPrefHandler.isTransitionEnabled(app))

        settings[2].performClick()
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        val sizes = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The fifth entry of the text size dialog is the one read back as 22.
        sizes.performItemClick(sizes, 4, sizes.adapter.getItemId(4))
        waitFor { true }
        assertEquals(22f, SharedPrefHandler.getTextSize(app))

        main.findViewById<View>(R.id.navigation_bible)!!.performClick()
        waitFor { main.findViewById<View>(R.id.booksRecyclerView) != null }
        val books = rowViews(main.findViewById(R.id.booksRecyclerView)!!)
        // Going back to the Bible tab rebuilds the book list with the new size, and a reader
        // opened from it uses it too.
        assertEquals(22f, (books[0] as TextView).textSize)
        books[0].performClick()
        val reader = follow(main, ChaptersActivity::class.java)
        assertEquals(22f, (rowViews(page(reader, 0))[0] as TextView).textSize)
    }

    @Test
    fun splashSetsNightModeFromDarkTheme() {
        // Earlier tests' activities are never destroyed, and a night mode change would recreate them.
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableSet<*>).clear()
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        preferences.edit().putBoolean("dark_theme", false).commit()
        launchMain()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // Committed before the launch so the splash reads the new value when it starts.
        preferences.edit().putBoolean("dark_theme", true).commit()
        launchMain()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }
}
