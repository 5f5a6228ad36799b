/*
 * Shows the main screen: a bottom navigation bar bound to the NavHostFragment's controller, with
 * four tabs as top-level destinations. The action bar menu has a bookmark item, which reads the
 * saved bookmark from SharedPrefHandler. If one exists, it opens ChaptersActivity at that
 * position; otherwise it shows a toast. restartApp relaunches SplashActivity and ends the process,
 * so theme selection and data loading run again.
 */
package com.belvovo.mainbible

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.belvovo.mainbible.chapters.ChaptersActivity
import com.belvovo.mainbible.core.SharedPrefHandler
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navView: BottomNavigationView = findViewById(R.id.nav_view)

        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController

        // These four ids are top-level destinations, so the action bar shows no Up arrow on them;
        // any other destination gets one.
        val topTabsScreens = setOf(R.id.navigation_bible , R.id.navigation_favourites  , R.id.navigation_search , R.id.navigation_more)
        val appBarConfiguration = AppBarConfiguration(topTabsScreens)
        setupActionBarWithNavController(navController, appBarConfiguration)


        // A tab tap navigates to the destination whose id matches the menu item's id.
        navView.setupWithNavController(navController)


    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the bookmark item is handled here; any other id yields false and is left to other
        // handlers.
        return when (item.itemId) {
            R.id.item_bookmark -> {
                openBookmarked()
                return true
            }
            else -> false
        }
    }

    private fun openBookmarked(){
        val bookmark = SharedPrefHandler.getBookmark(this)
        if(bookmark != null){
            val intent = Intent(this@MainActivity , ChaptersActivity::class.java)
            // The four extras carry the bookmark's position under these string keys; whatever
            // reads them must use the same keys.
            intent.putExtra("BookName", bookmark.bookName)
            intent.putExtra("BookIndex" , bookmark.bookIndex)
            intent.putExtra("ChapterIndex" , bookmark.chapterIndex)
            intent.putExtra("VerseIndex" , bookmark.verseIndex)
            startActivity(intent)
        }else{
            Toast.makeText(this@MainActivity , getString(R.string.no_bookmarks), Toast.LENGTH_SHORT).apply {
                // The toast appears near the top of the screen, offset 200 pixels down.
                setGravity(Gravity.TOP , 0 , 200)
                show()
            }
        }
    }

    internal fun restartApp(){
        val intent = Intent(this, SplashActivity::class.java)
        // The process exits right after this call, so the splash starts in a new task and re-reads
        // the data.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        Runtime.getRuntime().exit(0)
    }

}
