package ru.evtatia.sdk.auth.qrAuth.success.impl

import ru.evtatia.sdk.auth.ui.compose.InfoStepViewModelFactory

/** The success screen only tells the user; its close comes back as an effect. */
class QrAuthSuccessViewModelInitializer : InfoStepViewModelFactory(Unit)
