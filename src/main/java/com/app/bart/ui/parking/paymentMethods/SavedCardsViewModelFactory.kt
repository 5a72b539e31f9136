package com.app.bart.ui.parking.paymentMethods

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds SavedCardsViewModel around the repository handed in by InjectorUtils.
 */
class SavedCardsViewModelFactory(private val repository: SavedCardsRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored; the unchecked cast holds only when SavedCardsViewModel is the
        // class asked for.
        return SavedCardsViewModel(repository) as T
    }
}
