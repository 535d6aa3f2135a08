package ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui

/** What the email-confirmation screen shows. */
interface EmailConfirmUiState
