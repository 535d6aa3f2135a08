@file:OptIn(ExperimentalMaterial3Api::class)

package ru.evtatia.sdk.auth.passport.presentation.bottomSheets

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R

/** The text an info sheet shows. */
data class InfoSheetState(val message: String)

/** A sheet with a text and a close button; [channel] is the screen's notice channel, which it leaves to the screen. */
@Composable
fun InfoBottomSheet(state: InfoSheetState, infoSheetState: SheetState, channel: Channel<*>, onClose: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onClose, sheetState = infoSheetState) {
        Text(state.message, Modifier.padding(16.dp))
        TextButton(onClick = onClose) { Text(stringResource(R.string.auth_close)) }
    }
}
