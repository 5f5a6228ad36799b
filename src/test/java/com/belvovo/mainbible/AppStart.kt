package com.belvovo.mainbible

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start, with Robolectric as its host: launches the launcher activity, lets the splash
 * load the assets and open the main screen, and prints what that screen shows.
 * Run it with `mvn test -Dtest=AppStart`; its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    /**
     * Prints rather than asserts, so it passes whenever the app starts and the views it reads are
     * found.
     */
    @Test
    fun start() {
        val main = launchMain()
        val tabs = main.findViewById<BottomNavigationView>(R.id.nav_view).menu
        println("Title: ${main.supportActionBar?.title}")
        println("Tabs: " + (0 until tabs.size()).joinToString(" | ") { tabs.getItem(it).title })
        println("Books:")
        // Only the rows that rowViews lays out are printed.
        rows(main.findViewById<RecyclerView>(R.id.booksRecyclerView), R.id.textViewBook).forEach { println("  $it") }
    }
}
