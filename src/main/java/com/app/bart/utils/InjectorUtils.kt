/*
 * Builds view-model factories for the parking screens and reports failed requests to Sentry. Each
 * public provide method calls a private getter, which returns whatever that repository's
 * getInstance hands back, and passes the result to a new factory. Every call therefore creates a
 * fresh factory, while the repository it wraps may be shared between calls. setIssueWithSentry
 * stands apart from the factories and shares no state with them.
 */
package com.app.bart.utils

import com.app.bart.ui.parking.addClipperCardNumber.SavedClipperCardsRepository
import com.app.bart.ui.parking.addClipperCardNumber.SavedClipperCardsViewModelFactory
import com.app.bart.ui.parking.addLicenceNumber.SavedLicenceCardsRepository
import com.app.bart.ui.parking.addLicenceNumber.SavedLicenceViewModelFactory
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessRepository
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessViewModelFactory
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionSummaryRepository
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionSummaryViewModelFactory
import com.app.bart.ui.parking.paymentMethods.SavedCardsRepository
import com.app.bart.ui.parking.paymentMethods.SavedCardsViewModelFactory
import com.app.bart.ui.parking.transactionHistory.TransactionHistoryRepository
import com.app.bart.ui.parking.transactionHistory.TransactionHistoryViewModelFactory
import io.sentry.Breadcrumb
import io.sentry.Sentry

object InjectorUtils {

    /**
     * The private getters keep repository lookup in one place, so a provide method never calls a
     * repository's getInstance directly.
     */
    private fun getPaymentProcessRepository(): PaymentProcessRepository {
        return PaymentProcessRepository.getInstance()
    }

    fun providePaymentProcessViewModelFactory(): PaymentProcessViewModelFactory {
        val repository = getPaymentProcessRepository()
        return PaymentProcessViewModelFactory(repository)
    }

    private fun getTransactionSummaryRepository(): TransactionSummaryRepository {
        return TransactionSummaryRepository.getInstance()
    }


    fun provideTransactionSummaryViewModelFactory(): TransactionSummaryViewModelFactory {
        val repository = getTransactionSummaryRepository()
        return TransactionSummaryViewModelFactory(repository)
    }


    private fun getSavedCardsRepository(): SavedCardsRepository {
        return SavedCardsRepository.getInstance()
    }


    fun provideSavedCardsViewModelFactory(): SavedCardsViewModelFactory {
        val repository = getSavedCardsRepository()
        return SavedCardsViewModelFactory(repository)
    }


    private fun getTransactionHistoryRepository(): TransactionHistoryRepository {
        return TransactionHistoryRepository.getInstance()
    }


    fun provideTransactionHistoryViewModelFactory(): TransactionHistoryViewModelFactory {
        val repository = getTransactionHistoryRepository()
        return TransactionHistoryViewModelFactory(repository)
    }


    private fun getSavedClipperCardsRepository(): SavedClipperCardsRepository {
        return SavedClipperCardsRepository.getInstance()
    }


    fun provideSavedClipperCardsViewModelFactory(): SavedClipperCardsViewModelFactory {
        val repository = getSavedClipperCardsRepository()
        return SavedClipperCardsViewModelFactory(repository)
    }


    fun provideSavedLicenceViewModelFactory(): SavedLicenceViewModelFactory {
        val repository = getSavedLicenceCardsRepository()
        return SavedLicenceViewModelFactory(repository)
    }

    private fun getSavedLicenceCardsRepository(): SavedLicenceCardsRepository {
        return SavedLicenceCardsRepository.getInstance()
    }





    // Reports a message to Sentry with the request and response attached as a breadcrumb.
    fun setIssueWithSentry(name: String, request: String, responseError: Any?) {
        val error = Breadcrumb()
        error.setData("request", request)
        // The response is attached only when present, so a null responseError gives a breadcrumb
        // that holds only the request.
        responseError?.let { error.setData("response", it) }
        // The breadcrumb must be added before captureMessage so that it is sent with the event
        // named by name.
        Sentry.addBreadcrumb(error)
        Sentry.captureMessage(name)
        // Clearing afterwards keeps this request and response off later Sentry events, but it also
        // drops any breadcrumbs that were on the scope before this call.
        Sentry.clearBreadcrumbs()
    }
}
