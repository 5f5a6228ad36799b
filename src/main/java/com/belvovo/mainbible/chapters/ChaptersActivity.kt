/*
 * Screen for one book that pages through its chapters with a ViewPager2 and shows a horizontal
 * strip of numbered chapter buttons above it. Book, chapter and verse indexes come from the
 * launching Intent. The text size and page-transition setting come from SharedPrefHandler. Swiping
 * to a page scrolls the strip to that page's button and highlights it. Tapping a button jumps the
 * pager to that chapter. If the Bible data in DB is not loaded, the app restarts through
 * SplashActivity.
 */
package com.belvovo.mainbible.chapters

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

import com.belvovo.mainbible.R
import com.belvovo.mainbible.SplashActivity
import com.belvovo.mainbible.core.DB
import com.belvovo.mainbible.core.SharedPrefHandler

class ChaptersActivity : AppCompatActivity() {

    private var _bookIndex: Int = 0
    private var _chapterIndex: Int = 0
    /**
     * Passed through to the pager adapter. 999 means no verse is preselected.
     */
    private var _verseIndex: Int = 0
    private var _textSize: Float = 0F
    private lateinit var _bookName: String

    private lateinit var chaptersViewPager: ViewPager2
    private lateinit var linearLayoutChaptersIndex: LinearLayout
    private lateinit var indexBgDrawableNormal: Drawable
    private lateinit var indexBgDrawableHighlighted: Drawable
    private lateinit var horizontalScrollView: HorizontalScrollView
    private val _indexButtons = ArrayList<TextView>()
    /**
     * Resolved once in onCreate and applied to every chapter button.
     */
    private var textColor = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapters)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textColor = resources.getColor(R.color.indexTextColor, theme)
            indexBgDrawableNormal = resources.getDrawable(R.drawable.ic_index_background_normal, theme)
            indexBgDrawableHighlighted = resources.getDrawable(R.drawable.ic_index_background_highlighted, theme)
        } else {
            textColor = resources.getColor(R.color.indexTextColor)
            indexBgDrawableNormal = resources.getDrawable(R.drawable.ic_index_background_normal)
            indexBgDrawableHighlighted = resources.getDrawable(R.drawable.ic_index_background_highlighted)
        }

        chaptersViewPager = findViewById(R.id.chaptersViewPager)
        linearLayoutChaptersIndex = findViewById(R.id.linearLayoutChaptersIndex)
        horizontalScrollView = findViewById(R.id.horizontalScrollView)

        _bookIndex = intent.getIntExtra("BookIndex", 0)
        // 999 is the "none given" value. In that case setUpViewPager leaves the pager on its first
        // page.
        _chapterIndex = intent.getIntExtra("ChapterIndex", 999)
        _verseIndex = intent.getIntExtra("VerseIndex", 999)
        // A missing BookName extra throws here, because of the non-null assertion.
        _bookName = intent.getStringExtra("BookName")!!

        _textSize = SharedPrefHandler.getTextSize(this)


        title = _bookName

        setUpViewPager()
    }

    private fun setUpViewPager() {
        try {
            val book = DB.bible.books[_bookIndex]
            chaptersViewPager.adapter = ChaptersPagerAdapter(this, book, _bookIndex, _chapterIndex, _verseIndex, _textSize)

        } catch (e: UninitializedPropertyAccessException) {
            restartApp()
        }

        chaptersViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The strip is scrolled before the highlight is updated. Both use the same
                // zero-based page index as the button list.
                scrollIndexButton(position)
                selectIndex(position)
            }
        })

        if (SharedPrefHandler.isTransitionEnabled(this))
            chaptersViewPager.setPageTransformer(ZoomOutPageTransformer())

        // The buttons are built before the pager jumps to the requested chapter, so the resulting
        // page callback can find the button at that index.
        generateChaptersIndicator()

        if (_chapterIndex != 999) {
            chaptersViewPager.setCurrentItem(_chapterIndex)
        }

    }

    private fun generateChaptersIndicator() {
        val dp = 60f
        // Converts 60dp to pixels for the current screen density, giving square buttons.
        val buttonDimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.resources.displayMetrics).toInt()

        val bookChaptersSize = DB.bible.books[_bookIndex].chapters.size

        for (i in 1..bookChaptersSize) {
            val tv = TextView(this)
            tv.text = "$i"
            tv.layoutParams = ViewGroup.LayoutParams(buttonDimension, buttonDimension)
            tv.gravity = Gravity.CENTER
            tv.isClickable = true
            tv.isFocusable = true
            tv.textSize = 18f
            tv.setTextColor(textColor)
            tv.setTypeface(tv.typeface, Typeface.BOLD)
            linearLayoutChaptersIndex.addView(tv)
            _indexButtons.add(tv)

            tv.setOnClickListener {
                // Button labels are one-based while pages are zero-based. For example, button "3"
                // opens page 2.
                chaptersViewPager.setCurrentItem(i - 1)
            }

            if (i == bookChaptersSize) {
                break
            }
        }
    }

    /**
     * Only the button at the selected index gets the highlighted background. All the others are
     * reset to the normal one, so only one button is highlighted at a time.
     */
    private fun selectIndex(index: Int) {
        for (indexButton in _indexButtons) {
            val i = _indexButtons.indexOf(indexButton)
            if (i == index) {
                indexButton.background = indexBgDrawableHighlighted
            } else {
                indexButton.background = indexBgDrawableNormal
            }

        }
    }

    private fun scrollIndexButton(index: Int) {
        // Posted so the scroll runs after the pending layout pass, when the child's left offset is
        // known.
        horizontalScrollView.post {
            horizontalScrollView.smoothScrollTo(linearLayoutChaptersIndex.getChildAt(index).left, 0)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home){
            // The Up arrow acts like Back. The item is still passed on to the superclass.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun restartApp() {
        val intent = Intent(this, SplashActivity::class.java)
        // NEW_TASK is set so the splash screen can start on its own. The current process is then
        // ended, so the data is loaded fresh on the next start.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        Runtime.getRuntime().exit(0)
    }

}
