/*
 * Bottom-sheet picker for a book, chapter and verse that then opens ChaptersActivity at that
 * place. show inflates the sheet, and setUpDialog builds the three spinners in a cascade: the book
 * list leads to the chapter list for the selected book, which leads to the verse list for the
 * selected chapter. The object is itself the selection listener for all three spinners. Each pick
 * updates the zero-based indices kept on the singleton and rebuilds the spinners below it. These
 * indices persist between calls to show, while each call replaces the stored context and views.
 */
package com.belvovo.mainbible.ui.bible

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.belvovo.mainbible.R
import com.belvovo.mainbible.chapters.ChaptersActivity
import com.belvovo.mainbible.core.DB
import com.google.android.material.bottomsheet.BottomSheetDialog

object NavigateDialog: AdapterView.OnItemSelectedListener {
    private lateinit var bottomSheetDialog: BottomSheetDialog
    private lateinit var context: Context
    private lateinit var spinnerBook: Spinner
    private lateinit var spinnerChapter: Spinner
    private lateinit var spinnerVerse: Spinner

    /**
     * Zero-based; the spinners show them one-based, so chapter index 0 is labelled "1".
     */
    private var selectedBook = 0
    private var selectedChapter = 0
    private var selectedVerse = 0
    /**
     * Assigned only when the book spinner reports a selection.
     */
    private lateinit var selectedBookName: String

    fun show(context: Context, _layoutInflater: LayoutInflater) {
        this@NavigateDialog.context = context
        val view = _layoutInflater.inflate(R.layout.view_navigate_dialog,null)
        bottomSheetDialog = BottomSheetDialog(this.context)
        bottomSheetDialog.run{
            setTitle(this@NavigateDialog.context.getString(R.string.app_name))
            setContentView(view)
            show()
        }

        setUpDialog(view)
    }

    private fun setUpDialog(view:View) {
        spinnerBook = view.findViewById(R.id.spinnerBook)
        spinnerChapter = view.findViewById(R.id.spinnerChapter)
        spinnerVerse = view.findViewById(R.id.spinnerVerse)
        updateBookSpinner()

        val btnOpen: TextView = view.findViewById(R.id.btnOpen)
        btnOpen.setOnClickListener {
            bottomSheetDialog.dismiss()
            val intent = Intent(context, ChaptersActivity::class.java)
            intent.putExtra("BookName", selectedBookName)
            intent.putExtra("BookIndex", selectedBook)
            intent.putExtra("ChapterIndex", selectedChapter)
            intent.putExtra("VerseIndex", selectedVerse)
            context.startActivity(intent)
        }
    }

    private fun updateBookSpinner(){
        val books = ArrayList<String>()

        books.addAll(DB.books.oldTestament)
        books.addAll(DB.books.newTestament)

        val adapter = ArrayAdapter(context, R.layout.support_simple_spinner_dropdown_item, books)
        spinnerBook.adapter = adapter
        spinnerBook.onItemSelectedListener = this

        updateChapterSpinner()

    }

    private fun updateChapterSpinner() {
        val chapters = ArrayList<String>()

        // The book spinner's position is used directly as the index into DB.bible.books, which
        // relies on that list holding the books in the same old-then-new order as the names.
        val chapTotal = DB.bible.books[selectedBook].chapters.size
        for (i in 1..chapTotal){
            chapters.add(i.toString())
        }

        val adapter = ArrayAdapter(context, R.layout.support_simple_spinner_dropdown_item, chapters)
        spinnerChapter.adapter = adapter
        spinnerChapter.onItemSelectedListener = this

        updateVerseSpinner()
    }

    private fun updateVerseSpinner() {
        val verses = ArrayList<String>()

        val verTotal = DB.bible.books[selectedBook].chapters[selectedChapter].verses.size
        // For example, a chapter with 31 verses yields labels "1" to "31", and picking "31" stores
        // position 30.
        for (i in 1..verTotal){
            verses.add(i.toString())
        }

        val adapter = ArrayAdapter(context, R.layout.support_simple_spinner_dropdown_item, verses)
        spinnerVerse.adapter = adapter
        spinnerVerse.onItemSelectedListener = this

    }

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

        // Spinners are told apart by identity. A new book resets chapter and verse to 0 before
        // rebuilding, so the chapter index never points past the new book's chapter list.
        if (parent == spinnerBook) {
            selectedBook = position
            selectedChapter = 0
            selectedVerse = 0
            selectedBookName = parent.getItemAtPosition(position).toString()
            Log.d("BIBLE => ", "selectedBook: $selectedBook")
            updateChapterSpinner()
        } else if (parent == spinnerChapter) {
            selectedChapter = position
            selectedVerse = 0
            Log.d("BIBLE => ", "selectedChapter: $position")
            updateVerseSpinner()
        } else if (parent == spinnerVerse) {
            selectedVerse = position
            Log.d("BIBLE => ", "selectedVerse: $position")
        }


    }

    override fun onNothingSelected(parent: AdapterView<*>) {
        return
    }
}
