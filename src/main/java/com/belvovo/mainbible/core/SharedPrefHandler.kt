/*
 * Reads display settings from the default preference store and keeps one bookmark as Gson JSON in
 * the private BiblePrefs store. Each save replaces the previous bookmark.
 */
package com.belvovo.mainbible.core

import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.JsonParseException

object SharedPrefHandler {

    fun isDarkThemeEnabled(context: Context): Boolean
            = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dark_theme", true)

    fun isTransitionEnabled(context: Context): Boolean
            = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("transition_effects", true)

    /**
     * The size is stored as a string, so a non-numeric value throws NumberFormatException at
     * toFloat.
     */
    fun getTextSize(context: Context): Float
            = PreferenceManager.getDefaultSharedPreferences(context).getString("text_size", "16")!!.toFloat()

    fun saveBookmark(context:Context, bookmark: Bookmark){
        val gson = Gson()
        val json = gson.toJson(bookmark)
        Log.d("BIBLE => ", "SaveBookmark: $json")
        val sharedPref = context.getSharedPreferences("BiblePrefs", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putString("BookmarkDetail", json)
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        editor.apply()
    }

    fun getBookmark(context:Context): Bookmark?{
        val sharedPref = context.getSharedPreferences("BiblePrefs", Context.MODE_PRIVATE)
        val json = sharedPref.getString("BookmarkDetail", "")
        val gson = Gson()
        // Only JsonParseException is caught, and in that case null is returned instead of a
        // bookmark.
        return try {
            gson.fromJson(json, Bookmark::class.java)
        }catch (e: JsonParseException){
            Log.d("BIBLE => ", "getBookmark: Json parsing error ")
            null
        }
    }

    /**
     * JSON keys come from these property names, so renaming one stops older saved bookmarks from
     * mapping onto it.
     */
    class Bookmark(
        val bookName: String,
        val bookIndex: Int,
        val chapterIndex: Int,
        val verseIndex: Int)
}
