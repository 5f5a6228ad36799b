package com.belvovo.mainbible

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.chapters.ChaptersActivity
import com.belvovo.mainbible.db.FavDatabase
import kotlin.concurrent.thread
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

/**
 * Runs the main looper until [done] holds, while the app's IO coroutines and Room work on their
 * own threads; fails after ten seconds.
 */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Idling runs the work posted to the main thread, such as LiveData deliveries.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        // Sleeps so the other threads can move on between idles.
        Thread.sleep(10)
    }
}

/** Runs [work] on a thread of its own, as Room wants, and returns what it gives. */
fun <T> offMain(work: () -> T): T {
    var result: T? = null
    // The join makes the value that work stored visible on this thread.
    thread { result = work() }.join()
    @Suppress("UNCHECKED_CAST")
    return result as T
}

/** The verse ids kept as favourites. */
fun favIds(): List<String> = offMain {
    // There is no ORDER BY, so the order of ids is not fixed.
    FavDatabase.getDatabase(RuntimeEnvironment.getApplication()).query("SELECT verseId FROM Fav", null)
        .use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }
}

/** Builds and shows the activity that [from] started last, as the system would. */
fun <T : Activity> follow(from: Activity, type: Class<T>): T {
    val intent: Intent = shadowOf(from).nextStartedActivity
    // The message holds the intent found, so a wrong screen shows in the failure.
    check(intent.component?.className == type.name) { "started $intent" }
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Starts the manifest's launcher activity as a launcher would, and follows it to MainActivity. */
@Suppress("UNCHECKED_CAST")
fun launchMain(): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    // Taken from the manifest, so the test follows whichever activity is marked as launcher.
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val type = Class.forName(launch.component!!.className) as Class<Activity>
    val splash = Robolectric.buildActivity(type, launch).setup().get()
    // Waits until the splash has started its next activity.
    waitFor { shadowOf(splash).peekNextStartedActivity() != null }
    return follow(splash, MainActivity::class.java)
}

/** The rows that [list] shows, laid out first. */
fun rowViews(list: RecyclerView): List<View> {
    // A fixed 1080 wide and up to 10,000 tall, so rows a real screen would scroll off are laid out
    // too.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10_000, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, 10_000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** The text of the view [id] in each row that [list] shows. */
fun rows(list: RecyclerView, id: Int): List<String> = rowViews(list).map { it.findViewById<TextView>(id)!!.text.toString() }

/** The verse list of the reader's page [position]. */
fun page(reader: ChaptersActivity, position: Int): RecyclerView {
    // ViewPager2 tags each page fragment "f" plus its item id, and its view exists only once the
    // fragment is created.
    waitFor { reader.supportFragmentManager.findFragmentByTag("f$position")?.view != null }
    return reader.supportFragmentManager.findFragmentByTag("f$position")!!.view as RecyclerView
}

/** Taps the book [name] in the Bible tab's list and returns the reader that it opens. */
fun openBook(main: MainActivity, name: String): ChaptersActivity {
    rowViews(main.findViewById(R.id.booksRecyclerView)!!).first { (it as TextView).text == name }.performClick()
    return follow(main, ChaptersActivity::class.java)
}

/** Taps [row] and picks [item] from the popup that it opens. */
fun pickFromPopup(row: View, item: Int) {
    row.performClick()
    // Acts on the menu as if the item were tapped, without drawing the popup.
    ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(item, 0)
}
