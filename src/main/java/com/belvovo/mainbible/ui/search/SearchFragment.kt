/*
 * Searches the whole Bible text as the user types, lists each matching verse with its book,
 * chapter and verse, and opens the reader at a verse when its row is tapped. The fragment and
 * SearchRecyclerAdapter share one mutable list: each text change empties it, refills it from
 * search, then tells the adapter, which reads the list directly. The scan runs synchronously on
 * the main thread, so results are in place as soon as the text is set.
 */
package com.belvovo.mainbible.ui.search

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.R
import com.belvovo.mainbible.chapters.ChaptersActivity
import com.belvovo.mainbible.core.DB
import com.belvovo.mainbible.core.SharedPrefHandler
import com.belvovo.mainbible.ui.favourites.FavVerse

class SearchFragment : Fragment() {

    /**
     * Handed to the adapter by reference and never replaced, only cleared and refilled in place,
     * so the adapter keeps seeing the current results.
     */
    private val results = mutableListOf<FavVerse>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_search, container, false)
        // The text size is read once, when the view is created, so a change made in settings shows
        // only the next time this view is built.
        val searchAdapter = SearchRecyclerAdapter(results, SharedPrefHandler.getTextSize(root.context))
        root.findViewById<RecyclerView>(R.id.searchRecyclerView).apply {
            adapter = searchAdapter
            layoutManager = LinearLayoutManager(root.context)
            addItemDecoration(DividerItemDecoration(root.context, DividerItemDecoration.VERTICAL))
        }
        root.findViewById<EditText>(R.id.searchEditText).doAfterTextChanged {
            // Old results are dropped first, so a blank query leaves the list empty rather than
            // keeping the last hits.
            results.clear()
            results.addAll(search(it.toString()))
            searchAdapter.notifyDataSetChanged()
        }
        return root
    }

    /**
     * The verses whose text holds the query, ignoring case, in book, chapter and verse order. A
     * blank query finds nothing.
     */
    private fun search(query: String): List<FavVerse> {
        val found = mutableListOf<FavVerse>()
        if (query.isBlank()) return found
        // Every verse of every chapter of every book is checked on each text change, with no early
        // stop.
        DB.bible.books.forEachIndexed { bookNo, book ->
            book.chapters.forEachIndexed { chapterNo, chapter ->
                chapter.verses.forEachIndexed { verseNo, verse ->
                    if (verse.verse.contains(query, ignoreCase = true)) {
                        found.add(FavVerse(verse.verse, DB.getBookName(bookNo), bookNo, chapterNo, verseNo, verse.verseid))
                    }
                }
            }
        }
        return found
    }
}

/**
 * The list is not copied, so the caller must call notifyDataSetChanged after each change to it.
 */
class SearchRecyclerAdapter(
    private val results: List<FavVerse>,
    private val textSize: Float
) : RecyclerView.Adapter<SearchRecyclerAdapter.ResultHolder>() {

    class ResultHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutVerse: LinearLayout = itemView.findViewById(R.id.layoutVerse)
        val tvVerse: TextView = itemView.findViewById(R.id.textViewVerse)
        val tvVerseDesc: TextView = itemView.findViewById(R.id.textViewVerseDesc)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultHolder =
        ResultHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_verse_with_desc, parent, false))

    override fun onBindViewHolder(holder: ResultHolder, position: Int) {
        val result = results[position]
        holder.tvVerse.text = result.verse
        holder.tvVerse.textSize = textSize
        // Chapter and verse are kept 0-based and shown 1-based: in John, chapterNo 0 and verseNo 2
        // give "John 1:3".
        holder.tvVerseDesc.text = "${result.bookName} ${result.chapterNo + 1}:${result.verseNo + 1}"
        // Opens the reader at the verse, highlighted and scrolled to, as the navigate dialog does.
        holder.layoutVerse.setOnClickListener {
            val intent = Intent(it.context, ChaptersActivity::class.java)
            intent.putExtra("BookName", result.bookName)
            intent.putExtra("BookIndex", result.bookNo)
            intent.putExtra("ChapterIndex", result.chapterNo)
            intent.putExtra("VerseIndex", result.verseNo)
            it.context.startActivity(intent)
        }
    }

    /**
     * Counts the shared list as it is now, so the count is right only once notifyDataSetChanged
     * has followed each refill.
     */
    override fun getItemCount(): Int = results.size
}
