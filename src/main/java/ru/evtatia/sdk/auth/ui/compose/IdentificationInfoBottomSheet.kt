/*
 * Shows a modal Material 3 bottom sheet with the identification text and a "more" button, and opts
 * the file into the experimental Material 3 API that ModalBottomSheet needs.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package ru.evtatia.sdk.auth.ui.compose

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.utils.AuthUtils

/** Why the phone is needed; "more" reports [onClosed] (the full identification screen), a dismiss only hides it. */
@Composable
fun IdentificationInfoBottomSheet(resourceMapper: AuthUtils, processType: ProcessType, onClosed: () -> Unit, onDismiss: () -> Unit) {
    // A swipe or outside tap is reported only through onDismiss; the caller decides when to stop
    // composing the sheet.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Text(stringResource(R.string.auth_identification_text), Modifier.padding(16.dp))
        // The button calls onClosed directly, without hiding the sheet first, so the caller
        // handles both closing and leaving.
        TextButton(onClick = onClosed) { Text(stringResource(R.string.auth_identification_more)) }
    }
}
