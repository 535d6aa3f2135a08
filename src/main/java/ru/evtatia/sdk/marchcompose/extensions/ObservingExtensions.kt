package ru.evtatia.sdk.marchcompose.extensions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow

@Composable
fun <T> ReceiveChannel<T>.observe(onElement: suspend (element: T) -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Unit key launches this once per entry into composition; the inner job belongs to
    // lifecycleScope, so leaving composition does not cancel it.
    LaunchedEffect(Unit) {
        lifecycleOwner.lifecycleScope.launchWhenStarted {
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
    val liveData = remember { asLiveData().map { mapToUiState(it) } }
    // initial is shown until the flow's first mapped value arrives.
    return liveData.observeAsState(initial)
}
