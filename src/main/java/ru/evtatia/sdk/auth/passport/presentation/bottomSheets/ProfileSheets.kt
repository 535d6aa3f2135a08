/*
 * Draws the profile's bottom sheets from their state holders. The email and phone sheets are one
 * confirm button plus close, and the action sheet is one button per entry. Every button that acts
 * calls onDismiss first and then the action, so the sheet is closed before the action may open
 * another sheet or leave.
 */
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
import ru.evtatia.sdk.auth.R

/** The email sheet: add an email, or change the one the account has. */
data class EmailSheetState(val hasEmail: Boolean, val onChange: () -> Unit)

/** The phone sheet: change the account's phone. */
data class PhoneSheetState(val onChange: () -> Unit)

/** The profile's actions, each a title and what it starts. */
data class ActionSheetState(val actions: List<Pair<String, () -> Unit>>)

/**
 * Without an email the button reads as adding one; the action is the same either way.
 */
@Composable
fun EmailSheet(content: EmailSheetState, sheetState: SheetState, onDismiss: () -> Unit) =
    ConfirmSheet(stringResource(if (content.hasEmail) R.string.auth_profile_change_email else R.string.auth_profile_add), content.onChange, sheetState, onDismiss)

@Composable
fun PhoneSheet(content: PhoneSheetState, sheetState: SheetState, onDismiss: () -> Unit) =
    ConfirmSheet(stringResource(R.string.auth_profile_change_phone), content.onChange, sheetState, onDismiss)

@Composable
private fun ConfirmSheet(title: String, onConfirm: () -> Unit, sheetState: SheetState, onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        // The title doubles as the confirm button's label.
        TextButton(onClick = { onDismiss(); onConfirm() }, Modifier.padding(16.dp)) { Text(title) }
        TextButton(onClick = onDismiss) { Text(stringResource(R.string.auth_close)) }
    }
}

/** One button per action; a chosen action closes the sheet. */
@Composable
fun ActionSheet(content: ActionSheetState, sheetState: SheetState, onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        // Entries keep the list's order; an empty list gives an empty sheet.
        content.actions.forEach { (title, action) ->
            TextButton(onClick = { onDismiss(); action() }, Modifier.padding(horizontal = 16.dp)) { Text(title) }
        }
    }
}
