package ru.rustore.sdk.install.identifier.internal.domain

/** The app's install id with the version and the date (ms) it was made for. */
internal data class LocalInstallIdentifier(
    val installationId: String,
    val versionCode: VersionCode,
    val installationDate: Long,
)

@JvmInline
internal value class VersionCode(val value: Long)
