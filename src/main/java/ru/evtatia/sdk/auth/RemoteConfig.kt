package ru.evtatia.sdk.auth

/** Texts the sign-in server may override. */
class RemoteConfig(val sberIdUnboundDialogText: String? = null)
