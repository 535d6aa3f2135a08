package ru.evtatia.sdk.two_fa.api

/** The process a 2FA confirmation belongs to, as analytics name it. */
enum class ProcessType { LOGIN, REGISTRATION }
