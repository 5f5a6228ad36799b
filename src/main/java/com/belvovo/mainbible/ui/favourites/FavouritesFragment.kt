/*
 * Shows the user's favourite verses: an observer on FavouritesViewModel's list of Fav rows starts
 * a background rebuild that turns each stored id into full verse text from DB.bible, then refills,
 * on the main thread, the list that FavouritesRecyclerAdapter holds. Each rebuild also picks the
 * screen's state: loading spinner, empty message, or list with the delete-all button. copy, share
 * and removeFromFav act on one verse given as text or id, and report back through a snackbar
 * anchored to the button. onCreateView must finish before any rebuild is applied, because the
 * adapter is only created in setUpRecyclerView.
 */
package com.belvovo.mainbible.ui.favourites

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.R
import com.belvovo.mainbible.core.DB
import com.belvovo.mainbible.core.SharedPrefHandler
import com.belvovo.mainbible.db.Fav
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FavouritesFragment : Fragment() {

    /**
     * Kept so setUpDeleteAllFab can inflate the dialog layout long after onCreateView has
     * returned.
     */
    private lateinit var _inflater: LayoutInflater
    private var _container: ViewGroup? = null
    lateinit var _root: View

    lateinit var favouritesViewModel: FavouritesViewModel

    /**
     * The adapter is given this same instance, so it is only ever cleared and refilled, never
     * reassigned.
     */
    private val allFavVerses = mutableListOf<FavVerse>()
    private lateinit var favRecyclerAdapter: FavouritesRecyclerAdapter
    /**
     * Read once per view creation and handed to the adapter, so a changed setting applies only
     * when the view is created again.
     */
    private var _textSize = 0f
    private lateinit var noFavLayout: ConstraintLayout
    private lateinit var favLoadingProgressBar: ProgressBar
    private lateinit var bottomSheetDialog: BottomSheetDialog
    private lateinit var deleteAllFab: FloatingActionButton

    /**
     * Latest emission from the observer; fetchVerseDetailsById compares against it by identity to
     * drop stale rebuilds.
     */
    lateinit var allFavVersesId: List<Fav>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _inflater = inflater
        if (container != null) {
            _container = container
        }


        _root = inflater.inflate(R.layout.fragment_favourites, container, false)

        _textSize = SharedPrefHandler.getTextSize(_root.context)


        favLoadingProgressBar = _root.findViewById(R.id.favLoadingProgressBar)
        noFavLayout = _root.findViewById(R.id.noFavLayout)
        deleteAllFab = _root.findViewById(R.id.deleteAllFab)



        // activity is null when the fragment is not attached, and the !! then throws.
        val application = this.activity?.application!!
        // The factory's create is called directly, so the instance is made here and is not looked
        // up from the fragment's ViewModelStore.
        favouritesViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(FavouritesViewModel::class.java)

        // Starting state until the first rebuild lands: spinner on, empty message hidden, button
        // hidden.
        favLoadingProgressBar.visibility = View.VISIBLE
        noFavLayout.visibility = View.INVISIBLE
        deleteAllFab.hide()

        // The observer runs on the main thread; parsing and DB lookups are moved to
        // Dispatchers.Default so a long list does not block it.
        favouritesViewModel.getAllFavVerses().observe(
            viewLifecycleOwner
        ) {
            allFavVersesId = it
            CoroutineScope(Dispatchers.Default).launch {
                fetchVerseDetailsById(allFavVersesId)
            }

        }


        // Runs before any rebuild can be applied, since that work ends in a main-thread coroutine
        // that cannot start until onCreateView returns.
        setUpRecyclerView()


        return _root
    }

    private fun setUpDeleteAllFab() {
        // Called after every non-empty rebuild, each time replacing the click listener; every tap
        // inflates and builds a fresh dialog.
        _root.findViewById<FloatingActionButton>(R.id.deleteAllFab).setOnClickListener {

            val bottomSheetView = _inflater.inflate(R.layout.view_delete_all_dialog, null)
            bottomSheetDialog = BottomSheetDialog(_root.context)
            bottomSheetDialog.setTitle(_root.context.getString(R.string.app_name))

            bottomSheetView.findViewById<Button>(R.id.btnYes).setOnClickListener {
                favouritesViewModel.deleteAll()
                bottomSheetDialog.dismiss()
            }

            bottomSheetView.findViewById<Button>(R.id.btnNo).setOnClickListener {

                bottomSheetDialog.dismiss()
            }

            bottomSheetDialog.setContentView(bottomSheetView)
            bottomSheetDialog.show()

        }
    }

    private fun setUpRecyclerView() {
        val favRecyclerView = _root.findViewById<RecyclerView>(R.id.favRecyclerView)
        favRecyclerAdapter = FavouritesRecyclerAdapter(
            _root.context,
            this,
            allFavVerses,
            _textSize
        )

        val linearLayoutManager = LinearLayoutManager(_root.context)


        favRecyclerView.apply {
            adapter = favRecyclerAdapter
            layoutManager = linearLayoutManager
            addItemDecoration(
                DividerItemDecoration(
                    _root.context,
                    DividerItemDecoration.VERTICAL
                )

            )


            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)


                    // Scrolling down hides the button and keeps it hidden; any other scroll,
                    // including upward or sideways, shows it again, even when the list is empty.
                    if (dy > 0 && deleteAllFab.isShown) {
                        deleteAllFab.hide()
                    } else if (dy <= 0 && !deleteAllFab.isShown) {
                        deleteAllFab.show()
                    }
                }
            })
        }
    }

    internal fun fetchVerseDetailsById(favIds: List<Fav>) {

        val newAllFavVerses = mutableListOf<FavVerse>()

        // Reversed, so the last Fav in the emitted list appears first.
        for (item in favIds.reversed()) {

            // Verse id layout: 2-digit book, 3-digit chapter, then verse number
            val verseId = item.verseId
            // Example: "01003016" gives book 1 from "01", chapter 3 from "003" and verse 16 from
            // the rest, "16"; the verse part may have any length.
            val bookNo = verseId.substring(0, 2).toInt()
            val chapterNo = verseId.substring(2, 5).toInt()
            val verseNo = verseId.substring(5).toInt()

            val bookName = DB.getBookName(bookNo)

            // The parsed numbers are used directly as indexes into books, chapters and verses.
            val verseValue = DB.bible.books[bookNo].chapters[chapterNo].verses[verseNo].verse

            Log.d(
                "BIBLE => ",
                "fetchVerseDetailsById: $bookName : $chapterNo.$verseNo"
            )

            val favVerse = FavVerse(
                verseValue, bookName, bookNo, chapterNo, verseNo, verseId
            )

            newAllFavVerses.add(favVerse)

        }

        // Views and the shared list are touched only on the main thread, so the result is handed
        // over here.
        CoroutineScope(Dispatchers.Main).launch {
            // A rebuild of an older emission that ends after a newer one is dropped.
            if (favIds !== allFavVersesId) return@launch
            // The adapter holds this same list instance, so it is refilled in place, on the main
            // thread, instead of being replaced; the adapter is then told the contents changed.
            allFavVerses.clear()
            allFavVerses.addAll(newAllFavVerses)
            favLoadingProgressBar.visibility = View.GONE
            // A non-empty result shows the list and the button and wires its click; an empty one
            // shows the empty message and hides the button, still notifying the adapter so old
            // rows disappear.
            if (newAllFavVerses.size != 0) {
                noFavLayout.visibility = View.INVISIBLE
                favRecyclerAdapter.notifyDataSetChanged()
                deleteAllFab.show()
                setUpDeleteAllFab()


            } else {
                noFavLayout.visibility = View.VISIBLE
                favRecyclerAdapter.notifyDataSetChanged()
                deleteAllFab.hide()
            }
        }
    }


    fun copy(verse: String) {
        // The text is the verse, a blank line, the share message, then the store link built from
        // this app's package name; share builds the same text.
        val verseText =
            "${verse}\n\n" + resources.getString(R.string.share_app_message) + "https://play.google.com/store/apps/details?id=" + requireActivity().applicationContext.packageName



        val clipboard = _root.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Verse", verseText)
        // The clip is labelled "Verse" and replaces whatever was on the clipboard.
        clipboard.setPrimaryClip(clip)

        val copied = _root.resources.getString(R.string.copied)
        showSnackBar(copied)
    }

    fun share(verse: String) {
        val verseText =
            "${verse}\n\n" + resources.getString(R.string.share_app_message) + "https://play.google.com/store/apps/details?id=" + requireActivity().applicationContext.packageName
        // ACTION_SEND with plain text, wrapped in a chooser so the user picks the receiving app.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject))
        shareIntent.putExtra(Intent.EXTRA_TEXT, verseText)
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)))
    }

    fun removeFromFav(verseId: String) {
        // The delete runs on Dispatchers.IO; the snackbar is posted back to the main thread
        // because it touches views.
        CoroutineScope(Dispatchers.IO).launch {
            // A Fav built from the id alone is what gets deleted.
            val fav = Fav(verseId)
            favouritesViewModel.delete(fav)
            CoroutineScope(Dispatchers.Main).launch {
                val removedFromFav = _root.resources.getString(R.string.removed_from_fav)
                showSnackBar(removedFromFav)
            }
        }

    }

    internal fun showSnackBar(message: String) {
        // Both created on and anchored to the button, so the message slides in above it instead of
        // covering it.
        val snackBar = Snackbar.make(deleteAllFab, message, Snackbar.LENGTH_SHORT)

        snackBar.anchorView = deleteAllFab
        snackBar.animationMode = Snackbar.ANIMATION_MODE_SLIDE

        snackBar.show()
    }


}
