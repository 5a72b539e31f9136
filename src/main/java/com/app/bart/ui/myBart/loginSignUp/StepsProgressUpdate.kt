/*
 * Callback through which sign-up fragments report their step and header texts to the host.
 */
package com.app.bart.ui.myBart.loginSignUp

interface StepsProgressUpdate {
    fun onProgressUpdate(step: Int, progress: Int, title: String, subTitle: String)
}
