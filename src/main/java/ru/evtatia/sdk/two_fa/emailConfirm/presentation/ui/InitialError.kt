/*
 * An EmailConfirmUiState holding the error texts, an optional title and one action callback.
 */
package ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui

data class InitialError(
    val titleText: String?,
    val subtitleText: String,
    val actionText: String,
    val onAction: () -> Unit
) : EmailConfirmUiState
