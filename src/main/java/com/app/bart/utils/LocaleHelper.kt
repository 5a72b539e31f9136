package com.app.bart.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Applies the language the user chose in the settings (en, es or zh) to a context.
 */
object LocaleHelper {

    fun onAttach(context: Context, language: String?): Context {
        // Null or empty falls back to English.
        val locale = Locale(if (language.isNullOrEmpty()) "en" else language)
        // Also changes the process-wide default locale, which formatting outside this context
        // uses.
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        return context.createConfigurationContext(configuration)
    }
}
