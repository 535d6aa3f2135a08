package ru.evtatia.sdk.auth.qrAuth.success.di

import ru.evtatia.sdk.auth.qrAuth.success.impl.QrAuthSuccessViewModelInitializer

/** Provides the success screen's view model factory. */
class QrAuthSuccessModule {
    fun viewModelFactory() = QrAuthSuccessViewModelInitializer()
}
