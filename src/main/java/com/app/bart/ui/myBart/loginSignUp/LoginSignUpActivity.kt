package com.app.bart.ui.myBart.loginSignUp

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.hideKeyboard

class LoginSignUpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_sign_up)

        // Any event on backLiveData sets RESULT_OK. Only the "updateLogin2" type also triggers
        // back navigation, after the result is set so a finishing activity still sends it.
        BartApp.backLiveData.observe(this, Observer {
            this.setResult(Activity.RESULT_OK)
            if (it.type == "updateLogin2") {
                onBackPressed()
            }
        })
    }

    override fun attachBaseContext(newBase: Context) {
        // The saved language, defaulting to "en", must be applied here so this activity's
        // resources load in that locale.
        val appLanguage = PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
        super.attachBaseContext(LocaleHelper.onAttach(newBase,appLanguage))
    }

    override fun onBackPressed() {
        hideKeyboard()
        super.onBackPressed()
    }
}
