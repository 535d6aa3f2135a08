package ru.evtatia.sdk.marchcompose.extensions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Composable
fun <T> ReceiveChannel<T>.observe(onElement: suspend (element: T) -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Unit key launches this once per entry into composition; leaving composition cancels it,
    // and elements are consumed only while the lifecycle is started.
    LaunchedEffect(Unit) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            for (element in this@observe) {
                onElement(element)
            }
        }
    }
}

@Composable
fun <T, R : Any> Flow<T>.observeFlowAsUiState(initial: R, mapToUiState: (T) -> R): State<R> {
    // remember has no key, so a different receiver or mapper is ignored after the first
    // composition.
    val uiStates = remember { map { mapToUiState(it) } }
    // initial is shown until the flow's first mapped value arrives.
    return uiStates.collectAsState(initial)
}
