/*
 * Shows favourite verses in a RecyclerView, where each row holds the verse text and a one-based
 * book chapter:verse reference. Rows are inflated from one layout and bound from favVerseList.
 * Tapping a row opens a popup menu whose copy, share and remove actions are passed to favFragment.
 * Copy and share both send the same text, built by generateDetailedVerse.
 */
package com.belvovo.mainbible.ui.favourites

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.belvovo.mainbible.R
import com.belvovo.mainbible.db.FavDatabase
import com.belvovo.mainbible.db.FavRepository

/**
 * favVerseList supplies both the row count and each row's content, and textSize is applied to the
 * verse text in every row.
 */
class FavouritesRecyclerAdapter(
    private var context: Context,
    private var favFragment: FavouritesFragment,
    private var favVerseList: List<FavVerse>,
    private val textSize: Float
) : RecyclerView.Adapter<FavouritesRecyclerAdapter.FavHolder>() {
    private val repository: FavRepository


    init {
        val favDao = FavDatabase.getDatabase(context.applicationContext).favDao()
        repository = FavRepository(favDao)

    }


    /**
     * Caches the three views, found once per inflated row, so binding does not search the layout
     * again.
     */
    class FavHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutVerse: LinearLayout = itemView.findViewById(R.id.layoutVerse)
        val tvFavVerse: TextView = itemView.findViewById(R.id.textViewVerse)
        val tvFavVerseDesc: TextView = itemView.findViewById(R.id.textViewVerseDesc)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavHolder {
        val view = parent.inflate(R.layout.view_verse_with_desc)
        return FavHolder(view)
    }

    /**
     * Passes the parent so its layout params apply, with attachToRoot false because RecyclerView
     * attaches rows itself.
     */
    private fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
    }

    override fun onBindViewHolder(holder: FavHolder, @SuppressLint("RecyclerView") position: Int) {
        val fav = favVerseList[position]
        holder.tvFavVerse.text = fav.verse
        // chapterNo and verseNo are stored zero-based, so chapterNo 2 and verseNo 15 read as
        // "bookName 3:16".
        val desc: String =
            fav.bookName + " " + (fav.chapterNo + 1) + ":" + (fav.verseNo + 1)
        holder.tvFavVerseDesc.text = desc
        holder.tvFavVerse.textSize = textSize
        // The verse is looked up in the list by the bound position when the row is tapped, not
        // when it is bound.
        holder.layoutVerse.setOnClickListener { v -> showPopup(v, favVerseList[position]) }
    }

    override fun getItemCount(): Int {
        return favVerseList.size
    }

    private fun showPopup(v: View, fav: FavVerse) {
        // The styled constructor is only available from API 22
        val popup = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            PopupMenu(
                context,
                v,
                Gravity.END,
                0,
                R.style.PopupTheme
            )
        } else {
            // Older platforms get the menu without the PopupTheme style.
            PopupMenu(context, v, Gravity.END)
        }
        popup.inflate(R.menu.pop_up_menu)
        // Menu items are reached by their position in pop_up_menu: the third is relabelled as
        // removal and the fourth is hidden.
        popup.menu.getItem(2).title = context.getString(R.string.remove_from_fav)
        popup.menu.getItem(3).isVisible = false
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.item_copy -> favFragment.copy(generateDetailedVerse(fav))
                R.id.item_fav -> favFragment.removeFromFav(fav.verseId)
                R.id.item_share -> favFragment.share(generateDetailedVerse(fav))
            }
            // Returns true for every item, so the click counts as handled even when no branch
            // matched.
            true
        }
        popup.show()
    }

    /**
     * Uses the same one-based reference as the row, placed below the verse after a blank line.
     */
    private fun generateDetailedVerse(fav: FavVerse): String {
        return fav.verse + "\n\n" + fav.bookName + " " + (fav.chapterNo + 1) + ":" + (fav.verseNo + 1)
    }

}
