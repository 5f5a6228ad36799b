/*
 * Holds favourites data for the screen across configuration changes, using a FavRepository built
 * on the shared FavDatabase instance. Reads come from one LiveData taken once at construction, so
 * every observer shares the repository's single stream. Writes run on Dispatchers.IO within
 * viewModelScope, which cancels any that are still running when the ViewModel is cleared.
 */
package com.belvovo.mainbible.ui.favourites

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.belvovo.mainbible.db.Fav
import com.belvovo.mainbible.db.FavDatabase
import com.belvovo.mainbible.db.FavRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FavouritesViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: FavRepository
    private val allFavVerses: LiveData<List<Fav>>


    init {
        val favDao = FavDatabase.getDatabase(application).favDao()
        repository = FavRepository(favDao)
        allFavVerses = repository.allFavVerses

    }

    fun getAllFavVerses(): LiveData<List<Fav>> {
        return allFavVerses
    }

    /**
     * Returns the Job so the caller can wait for the insert or cancel it.
     */
    fun insert(favVerse: Fav): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            repository.insert(favVerse)
        }
    }


    fun delete(favVerse: Fav): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            repository.delete(favVerse)
        }
    }

    fun deleteAll(): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            repository.deleteAll()
        }
    }
}
