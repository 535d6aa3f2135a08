package ru.rustore.sdk.pay.internal

/** Whether a package is installed on the device. */
internal data class PackageCheckResult(val isInstalled: Boolean)
