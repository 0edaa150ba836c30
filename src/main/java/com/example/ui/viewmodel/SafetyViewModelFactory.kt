/*
 * Builds the view model for a ViewModelProvider: any class assignable from SafetyViewModel gets a
 * new SafetyViewModel on the given repository, and any other class fails with
 * IllegalArgumentException.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.data.repository.SafetyRepository

class SafetyViewModelFactory(private val repository: SafetyRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(SafetyViewModel::class.java)) {
            return SafetyViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
