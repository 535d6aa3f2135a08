/*
 * Provides the profile's yes/no confirmation dialogs, all built on one private question dialog
 * that differs only in its message. Dismissing outside or tapping no calls onDismiss. Tapping yes
 * calls onDismiss and then onConfirm, so the dialog is told to close before its action runs.
 */
package ru.evtatia.sdk.auth.passport.presentation.alertDialogs

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider

/** A question with yes and no; yes also closes the dialog. */
@Composable
private fun QuestionDialog(message: String, onConfirm: () -> Unit, onDismiss: () -> Unit) = AlertDialog(
    onDismissRequest = onDismiss,
    text = { Text(message) },
    confirmButton = { TextButton(onClick = { onDismiss(); onConfirm() }) { Text(stringResource(R.string.auth_yes)) } },
    dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.auth_no)) } },
)

@Composable
fun CancelDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) = QuestionDialog(stringResource(R.string.auth_profile_sign_out_question), onConfirm, onDismiss)

@Composable
fun RetryDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) = QuestionDialog(stringResource(R.string.auth_profile_retry_question), onConfirm, onDismiss)

@Composable
fun DismissDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) = QuestionDialog(stringResource(R.string.auth_profile_leave_question), onConfirm, onDismiss)

/**
 * Unlike the unbind dialog, the message comes ready-made from the caller.
 */
@Composable
fun SocialBindDialog(message: String, onConfirm: () -> Unit, onDismiss: () -> Unit) = QuestionDialog(message, onConfirm, onDismiss)

/**
 * The question names the provider by its enum name.
 */
@Composable
fun SocialUnbindDialog(content: OauthServiceProvider, onConfirm: () -> Unit, onDismiss: () -> Unit) =
    QuestionDialog(stringResource(R.string.auth_profile_unlink_question, content.name), onConfirm, onDismiss)
