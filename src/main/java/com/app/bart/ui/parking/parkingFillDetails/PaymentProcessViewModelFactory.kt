/*
 * Gives ViewModelProvider a PaymentProcessViewModel built on the single repository passed to this
 * factory.
 */
package com.app.bart.ui.parking.parkingFillDetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds PaymentProcessViewModel around the repository handed in by InjectorUtils.
 */
class PaymentProcessViewModelFactory(private val repository: PaymentProcessRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is never read and the cast is unchecked, so this factory should only be asked
        // for PaymentProcessViewModel.
        return PaymentProcessViewModel(repository) as T
    }
}
