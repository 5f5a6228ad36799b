/*
 * Shows one chapter's verses as a list of text rows, each prefixed with its one-based number and
 * drawn at the given text size, with the preselected verse tinted in the highlight color. Tapping
 * a row opens a popup menu. Each menu choice builds a bookmark, a verse id or a "verse text plus
 * reference" string and passes it to the owning ChaptersFragment, which does the actual saving,
 * sharing or copying.
 */
package com.belvovo.mainbible.chapters

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView

import com.belvovo.mainbible.R
import com.belvovo.mainbible.core.Bible
import com.belvovo.mainbible.core.SharedPrefHandler
import com.belvovo.mainbible.db.FavDatabase
import com.belvovo.mainbible.db.FavRepository

class ChapterRecyclerAdapter(private val _context: Context,
                             private val chaptersFragment: ChaptersFragment,
                             private val _bookName: String,
                             private val _bookIndex: Int,
                             private val _chapterNo: Int,
                             private val _chapter: Bible.Chapter,
                             private val _verseIndex: Int,
                             private val _textSize: Float
) : RecyclerView.Adapter<ChapterRecyclerAdapter.ChapterHolder>() {

    private val repository: FavRepository
    /**
     * Resolved once in init, so each bind reuses the same color instead of looking it up again.
     */
    private val _highlightColor: Int

    init {
        val dao = FavDatabase.getDatabase(_context.applicationContext).favDao()
        repository = FavRepository(dao)
        _highlightColor = getHighlightColor()
    }


    /**
     * Holds the single TextView of the view_verse layout, which shows both the number and the text
     * of a verse.
     */
    class ChapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvVerse: TextView = itemView.findViewById(R.id.textViewVerse)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChapterHolder {
        val view: View = inflate(parent, R.layout.view_verse)
        return ChapterHolder(view)
    }

    private fun inflate(viewGroup: ViewGroup, resource: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(viewGroup.context).inflate(resource, viewGroup, attachToRoot)
    }

    override fun onBindViewHolder(holder: ChapterHolder, position: Int) {
        val verse = _chapter.verses[position]
        // Position is zero-based, so the verse at position 0 is shown as "1." followed by a tab
        // and its text.
        holder.tvVerse.text = "${position + 1}.\t${verse.verse}"
        holder.tvVerse.textSize = _textSize

        //Highlight verse
        if (_verseIndex != 999) { //if any verse is selected
            // Because getItemViewType returns the position itself, this is a plain position check.
            // For example, a _verseIndex of 4 tints only the fifth verse.
            if (_verseIndex == getItemViewType(position)) {
                holder.tvVerse.setTextColor(_highlightColor)
            }
        }

        //Add pop window
        holder.tvVerse.setOnClickListener {
            // The verse and position captured here are the ones for this row, so the menu actions
            // always refer to the tapped verse.
            showPopup(it, verse, position)
        }

    }

    override fun getItemCount(): Int = _chapter.verses.size


    /**
     * Each position gets its own view type, so RecyclerView never rebinds a holder to a different
     * position. This matters because the highlight color is set but never reset in
     * onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    private fun getHighlightColor(): Int {
        // The theme-aware getColor overload only exists from API 23 (M). Older devices use the
        // deprecated one-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) _context.resources.getColor(R.color.highlightText, _context.theme)
        else _context.resources.getColor(R.color.highlightText)
    }

    //Show the actions menu for a verse
    private fun showPopup(view: View, verse: Bible.Verse, position: Int) {

        // The constructor that takes a style resource exists only from API 22. Below that the
        // popup uses the default style.
        val popUp = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            PopupMenu(_context, view, GravityCompat.END, 0, R.style.PopupTheme) // (context, anchor view, END gravity, no style attribute, popup style)
        } else {
            PopupMenu(_context, view, GravityCompat.END) // (context, anchor view, END gravity)
        }

        // pop up menu
        popUp.inflate(R.menu.pop_up_menu)
        popUp.setOnMenuItemClickListener {
            when (it.itemId) {

                R.id.item_bookmark -> {

                    // Stores the zero-based chapter number and verse position, not the displayed
                    // one-based numbers.
                    val bookmark = SharedPrefHandler.Bookmark(_bookName, _bookIndex, _chapterNo, position) //Save bookmark in SharePreferences
                    chaptersFragment.saveBookmark(bookmark)
                }

                R.id.item_fav -> {

                    chaptersFragment.addToFav(verse.verseid)
                }

                R.id.item_share -> {
                    // Converts the zero-based chapter and position to a readable reference. For
                    // example, chapter index 2 and position 4 give "BookName 3:5" after a blank
                    // line.
                    val text = "${verse.verse}\n\n$_bookName ${_chapterNo + 1}:${position + 1}"
                    chaptersFragment.share(text)
                }

                R.id.item_copy -> {
                    val text = "${verse.verse}\n\n$_bookName ${_chapterNo + 1}:${position + 1}"
                    chaptersFragment.copy(text)
                }

            }
            // Returns true for every item, marking the click as handled.
            true
        }
        // show pop up
        popUp.show()
    }
}
