/*
 * Shows one book name per row at a fixed text size and, on a tap, opens ChaptersActivity for that
 * book. The row position doubles as BookIndex. With the fragment's list of old then new testament
 * books, the first new-testament book gets an index equal to the old-testament count.
 */
package com.belvovo.mainbible.ui.bible

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.R
import com.belvovo.mainbible.chapters.ChaptersActivity

class BibleRecyclerAdapter(
    private var _context: Context,
    private var _books: List<String>,
    private val _textSize: Float
):
    RecyclerView.Adapter<BibleRecyclerAdapter.BibleHolder>() {

    private fun inflate(
        parent: ViewGroup,
        layout: Int,
        attachToRoot: Boolean = false
    ): View{
        // attachToRoot stays false because RecyclerView attaches the row itself; parent is passed
        // only so the row gets its layout params.
        return LayoutInflater.from(parent.context).inflate(
            layout, parent, attachToRoot
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BibleHolder {
        val view = inflate(parent, R.layout.view_book)
        return BibleHolder(view)
    }

    override fun onBindViewHolder(holder: BibleHolder, position: Int) {
        holder.tvBookName.text = _books[position]
        holder.tvBookName.textSize = _textSize
        // The listener keeps the position given at bind time, and only BookName and BookIndex are
        // sent, with no chapter or verse.
        holder.tvBookName.setOnClickListener {
            Log.d("BIBLE => ", "onBindViewHolder Selected Book = ${_books[position]}")
            val intent = Intent(_context, ChaptersActivity::class.java)
            intent.putExtra("BookName", _books[position])
            intent.putExtra("BookIndex", position)
            _context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return _books.size
    }

    class BibleHolder(
        itemView: View
    ):RecyclerView.ViewHolder(itemView) {
        val tvBookName: TextView = itemView.findViewById(R.id.textViewBook)
    }
}
