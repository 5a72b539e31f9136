/*
 * Checks user-entered email, name and password strings against fixed patterns, returning true only
 * when the whole string matches. The separate password checks each test one part of the combined
 * password rule, so each part can be reported on its own.
 */
package com.app.bart.utils

import android.util.Patterns
import kotlin.text.Regex

object ValidationsUtils {

    /**
     * One or more letters first, then letters, spaces or punctuation; "Anne-Marie O'Neil" passes,
     * "1Ann" fails.
     */
    private const val REGEX_FULL_NAME = "^\\p{L}+[\\p{L}\\p{Z}\\p{P}]*"
    /**
     * ASCII letters and spaces only, 1 to 255 characters, so "José" fails.
     */
    private const val REGEX_FIRST_NAME = "[a-zA-Z ]{1,255}"
    private const val REGEX_LAST_NAME = "[a-zA-Z ]{1,255}"
    /**
     * Requires at least 8 characters, a lowercase letter, an uppercase letter, and a digit or
     * listed symbol; other characters may appear.
     */
    private const val REGEX_PASSWORD = "^(?=.{8,})(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9@!#\$%^&+=]).*\$"
    /**
     * Also rejects characters outside the set: "Abcdefg*" fails here.
     */
    private const val REGEX_PASSWORD_MIN_CHARACTER = "^([a-zA-Z0-9@!#\$%^&+=]{8,})$"
    private const val REGEX_PASSWORD_ONE_UPPER_CHARACTER = "(?=.*[A-Z]).*$"
    private const val REGEX_PASSWORD_ONE_LOWER_CHARACTER = "(?=.*[a-z]).*$"
    private const val REGEX_PASSWORD_ONE_NUMBER_CHARACTER = "(?=.*[0-9@!#\$%^&+=]).*$"

    fun validateEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    fun validateFirstName(name: String): Boolean {
        return name.matches(Regex(REGEX_FIRST_NAME))
    }

    fun validateLastName(name: String): Boolean {
        return name.matches(Regex(REGEX_LAST_NAME))
    }

    fun validateFullName(name: String): Boolean {
        return name.matches(Regex(REGEX_FULL_NAME))
    }

    fun validatePassword(password: String): Boolean {
        return password.matches(Regex(REGEX_PASSWORD))
    }

    fun validatePasswordMinCharacters(password: String): Boolean {
        return password.matches(Regex(REGEX_PASSWORD_MIN_CHARACTER))
    }

    fun validatePasswordUpperCharacter(password: String): Boolean {
        return password.matches(Regex(REGEX_PASSWORD_ONE_UPPER_CHARACTER))
    }

    fun validatePasswordLowerCharacter(password: String): Boolean {
        return password.matches(Regex(REGEX_PASSWORD_ONE_LOWER_CHARACTER))
    }

    fun validatePasswordNumberCharacter(password: String): Boolean {
        // A listed symbol counts too, so "Abcdefg!" passes without a digit.
        return password.matches(Regex(REGEX_PASSWORD_ONE_NUMBER_CHARACTER))
    }
}
