/*
 * Lists every book name in a scrolling list, old testament first and then new testament, and adds
 * a floating button that opens the navigation dialog. onCreateView inflates the layout and builds
 * the combined name list from DB.books. It then wires the list and the button, both of which read
 * the _root view stored before them. The list adapter gets the text size from SharedPrefHandler
 * once, when it is created.
 */
package com.belvovo.mainbible.ui.bible

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.MainActivity
import com.belvovo.mainbible.R
import com.belvovo.mainbible.core.DB
import com.belvovo.mainbible.core.SharedPrefHandler
import com.google.android.material.floatingactionbutton.FloatingActionButton

class BibleFragment: Fragment() {
    private var _books: MutableList<String> = mutableListOf()
    private var _container: ViewGroup? = null
    private lateinit var _inflater: LayoutInflater
    private lateinit var _root: View
    private lateinit var _bibleRecyclerAdapter: BibleRecyclerAdapter


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (container != null) {
            _container = container
        }

        _inflater = inflater
        _root = inflater.inflate(R.layout.fragment_bible,container,false)

        // DB.books throws UninitializedPropertyAccessException when it has not been set yet. The
        // activity is then asked to restart and _books stays empty, so the list below is built
        // with no rows.
        try {
            _books = DB.books.oldTestament.plus(DB.books.newTestament).toMutableList()
        }catch (e: UninitializedPropertyAccessException){
            (activity as MainActivity).restartApp()
        }

        setUpRecyclerView()
        setUpNavigateFab();
        return _root
    }

    private fun setUpRecyclerView() {
        val textSize = SharedPrefHandler.getTextSize(_root.context)
        val view = _root.findViewById<RecyclerView>(R.id.booksRecyclerView)

        _bibleRecyclerAdapter = BibleRecyclerAdapter(_root.context, _books, textSize)
        val layoutManager = LinearLayoutManager(_root.context)

        //attaching the layout manager
        view.apply {
            adapter = _bibleRecyclerAdapter
            setLayoutManager(layoutManager)
            addItemDecoration(DividerItemDecoration(_root.context, DividerItemDecoration.VERTICAL))
            // The FAB hides when scrolling down (dy > 0) and stays hidden while that goes on. On
            // any other scroll event it comes back if hidden.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The button is looked up on every scroll event rather than kept in a field,
                    // and the null check skips the toggle when the layout has no such view.
                    val fab = _root.findViewById<FloatingActionButton>(R.id.navigateFab)
                    if (fab != null) {
                        if (dy > 0 && fab.isShown) {
                            fab.hide()
                        } else if (dy <= 0 && !fab.isShown) {
                            fab.show()
                        }
                    }

                }
            })
        }
    }

    private fun setUpNavigateFab() {
        _root.findViewById<FloatingActionButton>(R.id.navigateFab).setOnClickListener {
            // The dialog is given the inflater saved in onCreateView, since it inflates its own
            // layout from it.
            NavigateDialog.show(_root.context, _inflater)
        }
    }
}
