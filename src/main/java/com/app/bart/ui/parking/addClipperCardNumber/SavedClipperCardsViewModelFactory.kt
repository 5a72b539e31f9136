/*
 * Whatever class is requested, create returns a new SavedClipperCardsViewModel sharing the one
 * repository; the unchecked cast holds only when that class is asked for.
 */
package com.app.bart.ui.parking.addClipperCardNumber

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds SavedClipperCardsViewModel around the repository handed in by InjectorUtils.
 */
class SavedClipperCardsViewModelFactory(private val repository: SavedClipperCardsRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SavedClipperCardsViewModel(repository) as T
    }
}
