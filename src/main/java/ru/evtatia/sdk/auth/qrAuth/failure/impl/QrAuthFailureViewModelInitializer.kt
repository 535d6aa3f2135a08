package ru.evtatia.sdk.auth.qrAuth.failure.impl

import ru.evtatia.sdk.auth.ui.compose.InfoStepViewModelFactory

/** The failure screen only tells the user; its close comes back as an effect. */
class QrAuthFailureViewModelInitializer : InfoStepViewModelFactory(Unit)
