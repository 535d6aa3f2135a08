package ru.evtatia.sdk.guiCompose.theme.bottomSheets

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Animates the sheet away, then runs [onHidden] (which takes the sheet out of composition). */
@OptIn(ExperimentalMaterial3Api::class)
fun SheetState.hideSheet(scope: CoroutineScope, onHidden: () -> Unit) {
    scope.launch { hide() }.invokeOnCompletion { if (!isVisible) onHidden() }
}
