package ru.evtatia.sdk.auth.finishing.failure.impl

import ru.evtatia.sdk.auth.ui.compose.InfoStepViewModelFactory

/** The failure screen's state: whether the user is sent to support. */
class AuthFinishingFailureViewModelFactory(contactSupport: Boolean) : InfoStepViewModelFactory(contactSupport)
