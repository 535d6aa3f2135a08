package ru.evtatia.sdk.auth.ui.compose

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.march.SelectAccountViewModel

/**
 * The view model of a step that only tells the user something: its state is fixed, and each button
 * the user presses comes back as an effect for the screen to hand to the router.
 */
open class InfoStepViewModelFactory(private val state: Any) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SelectAccountViewModel(state) { _, action -> sendEffect(action) } as T
}

/** Buttons of the info steps. */
data object CloseClicked
data object BackClicked
