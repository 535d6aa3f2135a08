/*
 * Converts a LocalInstallIdentifier to and from a JSON string holding three keys. Both directions
 * use the same key constants, so a string written by mapToDto reads back through mapToModel.
 */
package ru.rustore.sdk.install.identifier.internal.data

import org.json.JSONObject
import ru.rustore.sdk.install.identifier.internal.domain.LocalInstallIdentifier
import ru.rustore.sdk.install.identifier.internal.domain.VersionCode

internal class LocalInstallIdentifierMapper {

    fun mapToDto(model: LocalInstallIdentifier): String {
        return JSONObject().apply {
            put(INSTALLATION_ID_KEY, model.installationId)
            // Stores the bare value, which mapToModel wraps in VersionCode again.
            put(VERSION_CODE_KEY, model.versionCode.value)
            put(INSTALLATION_DATE_KEY, model.installationDate)
        }.toString()
    }

    /**
     * Returns null instead of throwing when the text isn't valid JSON or a key is missing or can't
     * be converted.
     */
    fun mapToModel(data: String): LocalInstallIdentifier? {
        return runCatching {
            val jsonObject = JSONObject(data)
            LocalInstallIdentifier(
                installationId = jsonObject.getString(INSTALLATION_ID_KEY),
                versionCode = VersionCode(jsonObject.getLong(VERSION_CODE_KEY)),
                installationDate = jsonObject.getLong(INSTALLATION_DATE_KEY),
            )
        }.getOrNull()
    }
    private companion object {
        const val INSTALLATION_ID_KEY = "installationId"
        const val VERSION_CODE_KEY = "versionCode"
        const val INSTALLATION_DATE_KEY = "installationDate"
    }
}
