/*
 * A ViewModel that keeps three scope slots for one owner across configuration changes. When the
 * ViewModel is cleared, onCleared runs the one listener set last.
 */
package com.vk.di.context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Keeps the DI scopes of an activity or fragment across configuration changes.
 */
class RationaleDialogArgs : ViewModel() {
    var scope: DiContext? = null
    var retainedScope: DiContext? = null
    var viewScope: DiContext? = null
    private var onClearedListener: (() -> Unit)? = null

    fun setOnClearedListener(listener: () -> Unit) {
        onClearedListener = listener
    }

    override fun onCleared() {
        onClearedListener?.invoke()
    }
}

class RationaleViewModelFactory private constructor() : ViewModelProvider.Factory {
    /**
     * Any class that RationaleDialogArgs cannot be cast to makes cast throw ClassCastException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(RationaleDialogArgs())!!

    companion object {
        val instance = RationaleViewModelFactory()
    }
}
