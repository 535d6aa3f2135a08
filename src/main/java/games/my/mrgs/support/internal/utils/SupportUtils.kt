/*
 * Resolves the support module's parameters. An instance registered in the SDK params map takes
 * precedence; otherwise the parameters are built from the "MyGamesSupport" XML/JSON section, which
 * supplies only the host.
 */
package games.my.mrgs.support.internal.utils

import config.ModuleParams
import games.my.mrgs.support.MRGSMyGamesSupportParams
import org.json.JSONObject

private const val J_MY_GAMES_SUPPORT = "MyGamesSupport"

private const val J_HOST = "host"

internal fun findMyGamesSupportParams(sdkParams: Map<Class<out ModuleParams>, ModuleParams>, xmlParams: Map<String, JSONObject>): MRGSMyGamesSupportParams? {
    if (sdkParams.containsKey(MRGSMyGamesSupportParams::class.java)) {
        // The map is keyed by class, so the value under this key is cast to that class directly.
        return sdkParams[MRGSMyGamesSupportParams::class.java] as MRGSMyGamesSupportParams
    }
    return parseMyGamesSupport(xmlParams[J_MY_GAMES_SUPPORT])
}

private fun parseMyGamesSupport(json: JSONObject?): MRGSMyGamesSupportParams? {
    // A missing or empty section yields null, and optString means a section without a host key
    // does not throw.
    if (json == null || json.length() <= 0) return null
    return MRGSMyGamesSupportParams().apply { host = json.optString(J_HOST) }
}
