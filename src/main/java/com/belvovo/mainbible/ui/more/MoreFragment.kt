package com.belvovo.mainbible.ui.more

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.belvovo.mainbible.MainActivity
import com.belvovo.mainbible.R

/**
 * The settings that SharedPrefHandler reads: dark_theme, transition_effects and text_size.
 */
class MoreFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        findPreference<Preference>("dark_theme")?.setOnPreferenceChangeListener { preference, newValue ->
            // Written at once with commit, because restartApp ends the process before apply
            // would; the splash then applies night mode from it.
            preference.sharedPreferences.edit().putBoolean("dark_theme", newValue as Boolean).commit()
            (activity as MainActivity).restartApp()
            // True lets the preference store the value as well, which matches what was already
            // committed above.
            true
        }
    }
}
