/*
 * Shows a modal bottom sheet that holds a single message while a confirmation is awaited. The
 * caller owns the SheetState, so it can animate the sheet away itself.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package ru.evtatia.sdk.auth.waitConfirm.presentation

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** What the sheet says while a confirmation outside the flow is awaited. */
data class WaitConfirmState(val message: String)

@Composable
fun WaitConfirmBottomSheet(state: WaitConfirmState, sheetState: SheetState, onDismiss: () -> Unit) {
    /**
     * The caller's sheetState drives showing and hiding, and a user dismissal is only reported
     * through onDismiss.
     */
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Text(state.message, Modifier.padding(16.dp))
    }
}
