/*
 * Gives ViewModelProvider a TransactionSummaryViewModel built on the single repository passed to
 * this factory.
 */
package com.app.bart.ui.parking.parkingTransactionSummary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds TransactionSummaryViewModel around the repository handed in by InjectorUtils.
 */
class TransactionSummaryViewModelFactory(private val repository: TransactionSummaryRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is never read and the cast is unchecked, so this factory should only be asked
        // for TransactionSummaryViewModel.
        return TransactionSummaryViewModel(repository) as T
    }
}
