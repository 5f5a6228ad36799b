package com.belvovo.mainbible.db

import android.util.Log
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData

class FavRepository (private val favDao: FavDao) {

	/**
	 * Built once when the repository is made. Room's LiveData re-runs the query after each change,
	 * so callers observe this field and never query again.
	 */
	val allFavVerses: LiveData<List<Fav>> = favDao.getAllFav()

	// Room takes care of running the insertion off the UI thread.
	// Since this suspend modifier tells the compiler that this needs
	// to be called from a coroutine or another suspending function.
	@Suppress("RedundantSuspendModifier")
	@WorkerThread
	suspend fun insert(fav: Fav) {
		favDao.insert(fav)

		Log.d("BIBLE => ", "insert: ${fav.verseId}")
	}

	@Suppress("RedundantSuspendModifier")
	@WorkerThread
	suspend fun delete(fav: Fav) {
		// Room deletes by primary key, so fav only needs the right verseId-style key, not every
		// field matching.
		favDao.delete(fav)
	}

	@Suppress("RedundantSuspendModifier")
	@WorkerThread
	suspend fun deleteAll() {
		favDao.deleteAll()
	}
}
