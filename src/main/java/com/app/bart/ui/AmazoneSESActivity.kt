/*
 * Sends a message through Amazon SES, acting as a base activity whose subclasses inherit
 * sendEmail. onCreate builds a Cognito caching credentials provider and an SES client, both pinned
 * to US_WEST_2. sendEmail runs the SES call on a background thread via Anko doAsync, then posts
 * success or an error text to the listener on the main thread. setEmailListeners must run before
 * any send finishes, because the listener is lateinit and is read in the posted callback.
 * pausedState is true between onPause and onResume.
 */
package com.app.bart.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.amazonaws.AmazonClientException
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.simpleemail.AmazonSimpleEmailServiceClient
import com.amazonaws.services.simpleemail.model.Body
import com.amazonaws.services.simpleemail.model.Content
import com.amazonaws.services.simpleemail.model.Destination
import com.amazonaws.services.simpleemail.model.Message
import com.amazonaws.services.simpleemail.model.SendEmailRequest
import com.app.bart.R
import org.jetbrains.anko.doAsync

open class AmazoneSESActivity : AppCompatActivity() {

    private lateinit var credentials: CognitoCachingCredentialsProvider
    lateinit var sesClient: AmazonSimpleEmailServiceClient
    var pausedState: Boolean = false
    lateinit var listener: EmailSendStatus

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);

        // Built here rather than at declaration because the provider needs this activity as its
        // Context, so sesClient is usable only after onCreate has run.
        credentials = CognitoCachingCredentialsProvider(
                this,
                POOL_ID, // 身份池Id
                Regions.US_WEST_2 // 地区
        )

        sesClient = AmazonSimpleEmailServiceClient(credentials)
        // The client's region is set to match the identity pool's region.
        sesClient.setRegion(Region.getRegion(Regions.US_WEST_2))     // AWS SES 服务地区

    }

    fun sendEmail(subject: String, body: String, email: String, name: String) {
        val content = Content(subject)
        val bodyContent = Body(Content(body))
        val message = Message(content, bodyContent)
        val sendToEmail = ArrayList<String>()
        sendToEmail.add("support@transit.example")
        val destination = Destination().withToAddresses(sendToEmail);

        // With name Ann and email x, senderInfo becomes "Ann<x>"; an empty name leaves just the
        // bare address.
        val senderInfo = if (name.isNotEmpty()) "$name<$email>" else email
        doAsync {

            try {
                val sendEmailRequest = SendEmailRequest(FROM_EMAIL, destination, message)
                // The user's address goes into Reply-To, so replies reach the user while the From
                // address stays fixed at FROM_EMAIL.
                sendEmailRequest.setReplyToAddresses(arrayListOf(senderInfo))
                // This is a blocking network call, which is why it runs inside doAsync and not on
                // the main thread.
                sesClient.sendEmail(sendEmailRequest)

                // Both outcomes are posted to the main looper, so listener code may touch views
                // directly.
                Handler(Looper.getMainLooper()).post {
                    listener.emailSendSuccess()
                }
            } catch (e: Exception) {
                Handler(Looper.getMainLooper()).post {
                    // An AmazonClientException gets the localized connection-error string; any
                    // other exception passes its localized message, or an empty string when that
                    // is null.
                    if(e is AmazonClientException){
                        listener.emailSendError(getString(R.string.check_internt_connect_error))
                    } else {
                        listener.emailSendError(e.localizedMessage?:"")
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        pausedState = true
    }

    override fun onResume() {
        super.onResume()
        pausedState = false
    }

    fun setEmailListeners(listener: EmailSendStatus) {
        this.listener = listener
    }

    interface EmailSendStatus {
        fun emailSendError(error: String)
        fun emailSendSuccess()
    }

    companion object {
        const val POOL_ID: String = "us-west-2:00000000-0000-0000-0000-000000000000"
        const val FROM_EMAIL = "support@transit.example"
    }
}
