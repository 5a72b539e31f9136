/*
 * Lets the user pick the app language from three radio buttons and stores the choice as a code
 * ("en", "es" or "zh") under "PREF_LANGUAGE_CODE" through PrefsManager. attachBaseContext reads
 * that code before the activity is created and wraps the base context with LocaleHelper, so the
 * screen renders in the saved language. onCreate checks the matching button first and attaches the
 * listener afterwards. Any later change saves the new code, closes the task's activities and
 * relaunches the app's launch activity, so every screen is rebuilt in the new locale.
 */
package com.app.bart.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.app.bart.R
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // The saved button is checked before the listener exists; in the reverse order, checking
        // it would fire the listener and restart the app each time this screen opens.
        setLanguage()
        setListener()
    }

    private fun setLanguage() {
        // Falls back to "en" when nothing is saved; a code outside the three leaves every button
        // unchecked.
        when (PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")) {
            "en" -> findViewById<RadioButton>(R.id.rbEnglish).isChecked = true
            "es" -> findViewById<RadioButton>(R.id.rbSpanish).isChecked = true
            "zh" -> findViewById<RadioButton>(R.id.rbChinese).isChecked = true
            else -> {
                return
            }
        }
    }

    private fun setListener() {
        findViewById<RadioGroup>(R.id.rgLanguageSelection).setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rbEnglish -> {
                    PrefsManager.get().save("PREF_LANGUAGE_CODE", "en")
                }
                R.id.rbSpanish -> {
                    PrefsManager.get().save("PREF_LANGUAGE_CODE", "es")
                }
                R.id.rbChinese -> {
                    PrefsManager.get().save("PREF_LANGUAGE_CODE", "zh")
                }
            }
            // Closes this activity and those below it in the task with the same affinity, then
            // starts the launch activity so it is created again under the new locale.
            finishAffinity()
            // Start your app main activity
            val intent = baseContext.packageManager.getLaunchIntentForPackage(
                    baseContext.packageName)
            intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent?.addCategory(Intent.CATEGORY_HOME)
            intent?.addCategory(Intent.ACTION_MAIN)
            startActivity(intent)
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Runs before onCreate, so the locale is in place before the layout is inflated.
     */
    override fun attachBaseContext(newBase: Context) {
        val language = PrefsManager.get()
            .getString("PREF_LANGUAGE_CODE", "en")
        super.attachBaseContext(LocaleHelper.onAttach(newBase, language))
    }
}
