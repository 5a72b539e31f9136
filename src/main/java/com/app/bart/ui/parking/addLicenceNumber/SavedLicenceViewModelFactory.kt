/*
 * create ignores modelClass and always builds SavedLicenceViewModel on the same repository, so it
 * must only be asked for that class: the unchecked cast holds for nothing else.
 */
package com.app.bart.ui.parking.addLicenceNumber

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds SavedLicenceViewModel around the repository handed in by InjectorUtils.
 */
class SavedLicenceViewModelFactory(private val repository: SavedLicenceCardsRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SavedLicenceViewModel(repository) as T
    }
}
