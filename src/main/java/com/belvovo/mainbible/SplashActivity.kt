/*
 * Applies the saved day or night theme, then loads Books.json and Bible.json from assets on an IO
 * coroutine. It parses them with Gson into the shared DB.books and DB.bible fields, then starts
 * MainActivity on the main thread and closes itself. MainActivity is opened only after both fields
 * are assigned. If parsing throws JsonParseException, only a log line is written and the app stays
 * on the splash screen.
 */
package com.belvovo.mainbible

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import com.belvovo.mainbible.core.Bible
import com.belvovo.mainbible.core.Books
import com.belvovo.mainbible.core.DB
import com.belvovo.mainbible.core.SharedPrefHandler
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        // The night mode is set before super.onCreate, so this activity is first created with the
        // chosen theme.
        if(SharedPrefHandler.isDarkThemeEnabled(applicationContext)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }else{
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Reading the assets runs off the main thread because the JSON files can be large. It is
        // tied to this activity, so a splash destroyed meanwhile (e.g. rotated) opens nothing.
        lifecycleScope.launch(Dispatchers.IO) {
            readJson(applicationContext)
        }
    }




    private suspend fun readJson(context: Context){
        // Both files are read one after the other before any parsing begins.
        val booksJson = readFileInBackground(context, "Books.json")
        val bibleJson = readFileInBackground(context, "Bible.json")
        val gson = Gson()
        try {
            DB.books = gson.fromJson(booksJson, Books::class.java)
            DB.bible = gson.fromJson(bibleJson, Bible::class.java)
            openAppInMainThread()
        }catch ( e : JsonParseException){
            Log.d("BIBLE => ", "readJson: Json parsing error ")
        }
    }

    private fun readFileInBackground(context: Context, fileName: String): String? {
        var jsonString: String? = null
        try {
            // use closes the reader even if readText throws; on IOException the method returns
            // null.
            jsonString = context.assets.open(fileName).bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return jsonString
    }
    private suspend fun openAppInMainThread(){
        // The work was launched on the IO dispatcher, so it switches to Main before starting the
        // activity.
        withContext(Dispatchers.Main) {
            openApp()
        }
    }

    private fun openApp(){
        startActivity(Intent(this , MainActivity::class.java))
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish()
    }

}
