/*
 * Lists the known stores, each tied to the platform it serves; Google Play is the only entry.
 */
package games.my.mrgs.internal.store

import games.my.mrgs.MRGSPlatform

internal enum class StoreId(
    private val id: String,
    val targetPlatform: MRGSPlatform,
) {
    GOOGLE_PLAY_STORE("googlePlayStore", MRGSPlatform.ANDROID);
}
