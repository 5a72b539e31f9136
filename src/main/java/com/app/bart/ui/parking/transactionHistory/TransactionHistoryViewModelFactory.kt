/*
 * Gives ViewModelProvider a TransactionHistoryViewModel built on the single repository passed to
 * this factory.
 */
package com.app.bart.ui.parking.transactionHistory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds TransactionHistoryViewModel around the repository handed in by InjectorUtils.
 */
class TransactionHistoryViewModelFactory(private val repository: TransactionHistoryRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is never read and the cast is unchecked, so this factory should only be asked
        // for TransactionHistoryViewModel.
        return TransactionHistoryViewModel(repository) as T
    }
}
