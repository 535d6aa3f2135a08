/*
 * Wires a SelectAccountViewModel's state flow and its effect and fail channels to callbacks bound
 * to a lifecycle owner. States are collected only while started and skipped when equal to the last
 * delivered one. Channel elements are consumed in launchWhenStarted coroutines.
 */
package ru.evtatia.sdk.march

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

fun <T> Flow<T>.collectAsState(lifecycleOwner: LifecycleOwner, onState: (T) -> Unit) {
    // Kept outside repeatOnLifecycle, so an equal state re-emitted after a stop and restart is
    // skipped; a first null state is skipped too.
    var lastState: T? = null
    lifecycleOwner.lifecycleScope.launch {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            collect {
                // Only distinct consecutive states are delivered
                if (lastState != it) {
                    lastState = it
                    onState(it)
                }
            }
        }
    }
}

private fun <T> ReceiveChannel<T>.observe(lifecycleOwner: LifecycleOwner, onElement: (T) -> Unit) {
    lifecycleOwner.lifecycleScope.launchWhenStarted {
        for (element in this@observe) {
            onElement(element)
        }
    }
}

fun SelectAccountViewModel.observeAll(
    lifecycleOwner: LifecycleOwner,
    onState: (SelectAccountState) -> Unit,
    onEffect: (SelectAccountEffect) -> Unit,
    onFail: (SelectAccountFail) -> Unit
) {
    states.collectAsState(lifecycleOwner, onState)
    effects.observe(lifecycleOwner, onEffect)
    fails.observe(lifecycleOwner, onFail)
}
