package com.vk.superapp.api.dto.app

/**
 * A mini app as the platform describes it.
 */
@kotlinx.parcelize.Parcelize
class WebApiApplication(val id: Long, val title: String, val icon: WebImage = WebImage(emptyList()), val leaderboardType: Int = 0,
    // Whether the app may start calls, whether it is a demo (no pay form), and whether it is a game.
    private val callsAvailable: Boolean = false, private val demo: Boolean = false, val isGame: Boolean = false,
    // Whether the user installed the app (null: unknown), made it a favourite, recommended it (null: unknown), allowed its notifications.
    val isInstalled: Boolean? = null, val isFavorite: Boolean = false, var isRecommended: Boolean? = null, var isNotificationsAllowed: Boolean = false) : android.os.Parcelable {
    fun isCallsAvailable(): Boolean = callsAvailable
    fun isDemo(): Boolean = demo
}

/**
 * What opening a link to an app gives: the app and how to launch it.
 */
class ResolvingResult(private val application: WebApiApplication, private val launchParams: LaunchParams) {
    fun application(): WebApiApplication = application

    fun launchParams(): LaunchParams = launchParams
}

/** The page to open for an app. */
class LaunchParams(private val url: String) {
    fun url(): String = url
}
