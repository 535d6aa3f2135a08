package ru.evtatia.sdk.auth.qrAuth.failure.di

import ru.evtatia.sdk.auth.qrAuth.failure.impl.QrAuthFailureViewModelInitializer

/** Provides the failure screen's view model factory. */
class QrAuthFailureModule {
    fun viewModelFactory() = QrAuthFailureViewModelInitializer()
}
