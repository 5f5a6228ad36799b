/*
 * Shows one chapter of a book as a divided vertical list of verses and carries out the list's
 * verse actions. newInstance stores the indices and text size as arguments, onCreate copies them
 * into fields, and onCreateView inflates the layout, gets the favourites view model and builds the
 * list from DB data. The list adapter is handed this fragment. copy, addToFav and saveBookmark
 * read _root through the toast helper, so they work only after onCreateView has run.
 */
package com.belvovo.mainbible.chapters

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.belvovo.mainbible.R
import com.belvovo.mainbible.core.DB
import com.belvovo.mainbible.core.SharedPrefHandler
import com.belvovo.mainbible.db.Fav
import com.belvovo.mainbible.ui.favourites.FavouritesViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Bundle keys written by newInstance and read back in onCreate, so a key changed on one side only
 * makes that value read as 0.
 */
private const val BOOK_INDEX = "book"
private const val CHAPTER_INDEX = "chapter"
private const val TEXT_SIZE = "textSize"
private const val VERSE_INDEX = "verse"

class ChaptersFragment : Fragment() {
    /**
     * Each field stays 0 until onCreate copies the arguments, and a key missing from the bundle
     * also reads as 0.
     */
    private var _verseIndex: Int = 0
    private var _bookIndex: Int = 0
    private var _chapterIndex: Int = 0
    private var _textSize: Float = 0f
    private lateinit var _root: View
    private lateinit var favouritesViewModel: FavouritesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle all four fields keep their zero defaults, so book 0, chapter 0
        // is shown and verse 0 is scrolled to.
        arguments?.let {
            _bookIndex = it.getInt(BOOK_INDEX)
            _chapterIndex = it.getInt(CHAPTER_INDEX)
            _verseIndex = it.getInt(VERSE_INDEX)
            _textSize = it.getFloat(TEXT_SIZE)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        _root = inflater.inflate(R.layout.fragment_chapters, container, false)
        // The factory's create is called directly rather than through a ViewModelProvider, so each
        // onCreateView makes a fresh view model instead of reusing one held in the fragment's
        // store.
        favouritesViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity?.application!!)
            .create(FavouritesViewModel::class.java)
        setUpChapterRecyclerView()
        return _root
    }
    private fun setUpChapterRecyclerView() {
        val recyclerview = _root.findViewById<RecyclerView>(R.id.chapterRecyclerView)
        // The verse list is looked up as books[_bookIndex].chapters[_chapterIndex], so an index
        // out of range throws here while the view is being built.
        val chapterAdapter = ChapterRecyclerAdapter(
            _root.context,
            this,
            DB.getBookName(_bookIndex),
            _bookIndex,
            _chapterIndex,
            DB.bible.books[_bookIndex].chapters[_chapterIndex],
            _verseIndex,
            _textSize
        )
        val llm = LinearLayoutManager(_root.context)
        recyclerview.adapter = chapterAdapter
        recyclerview.layoutManager = llm
        recyclerview.addItemDecoration(DividerItemDecoration(_root.context, DividerItemDecoration.VERTICAL))

        // if user searched for a specific verse then scroll to that verse
        if (_verseIndex != 999) {
            // Any verse index other than 999 scrolls the list. The scroll is posted 200 ms later
            // on the main thread, so it runs only after this method has returned and the adapter
            // has been set.
            Handler(Looper.getMainLooper()).postDelayed({
                recyclerview.snapToPosition(_verseIndex)
            }, 200)
        }
    }

    /**
     * SNAP_TO_START overrides the scroller's default snap, so the target item ends with its top at
     * the top of the list. For example, position 12 scrolls until item 12 is the first one shown.
     */
    private fun RecyclerView.snapToPosition(position: Int, snapMode: Int = LinearSmoothScroller.SNAP_TO_START) {
        val smoothScroller = object : LinearSmoothScroller(this.context) {
            override fun getVerticalSnapPreference(): Int = snapMode
            override fun getHorizontalSnapPreference(): Int = snapMode
        }
        smoothScroller.targetPosition = position
        // With no layout manager set the call is skipped and nothing scrolls.
        layoutManager?.startSmoothScroll(smoothScroller)
    }
    fun copy(verse: String) {
        // The clip text is the verse, a blank line, the share message, then a store address built
        // from this app's package name.
        val shareString =verse+"\n\n"+resources.getString(R.string.share_app_message)+"https://play.google.com/store/apps/details?id=${requireActivity().applicationContext.packageName}"
        val clipboard = _root.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Verse", shareString)
        clipboard.setPrimaryClip(clip)
        showToastMessage(_root.resources.getString(R.string.copied))
    }
    fun share(verse: String) {
        // This builds the same text as copy, so the two copies of the format must be kept in step
        // by hand.
        val shareString =verse+"\n\n"+resources.getString(R.string.share_app_message)+"https://play.google.com/store/apps/details?id=${requireActivity().applicationContext.packageName}"
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject))
        intent.putExtra(Intent.EXTRA_TEXT, shareString)
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)))
    }
    fun addToFav(verseId: String) {
        // The insert runs on an IO thread. The toast is then launched on the Main dispatcher,
        // because toasts are shown from the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val fav = Fav(verseId)
            favouritesViewModel.insert(fav)
            CoroutineScope(Dispatchers.Main).launch {
                showToastMessage(_root.resources.getString(R.string.added_to_fav))
            }
        }
    }
    fun saveBookmark(bookmark: SharedPrefHandler.Bookmark) {
        // requireContext throws if the fragment is not attached, and then no bookmark is saved.
        SharedPrefHandler.saveBookmark(requireContext(), bookmark)
        showToastMessage( requireContext().getString(R.string.bookmark_saved))
    }
    companion object {
        @JvmStatic
        fun newInstance(bookIndex: Int, chapterIndex: Int, verseIndex: Int, textSize: Float) =

            ChaptersFragment().apply {
                // Values go into the arguments bundle rather than constructor parameters, because
                // the framework restores arguments when it recreates the fragment.
                arguments = Bundle().apply {
                    putInt(BOOK_INDEX, bookIndex)
                    putInt(CHAPTER_INDEX, chapterIndex)
                    putInt(VERSE_INDEX, verseIndex)
                    putFloat(TEXT_SIZE, textSize)
                }
            }
    }

    /**
     * Uses the root view's context, which stays set after the fragment is detached.
     */
    internal fun showToastMessage(message: String) {
        Toast.makeText(_root.context, message, Toast.LENGTH_SHORT).show()
    }
}
