package com.vk.superapp.bridges

import com.vk.superapp.SuperappKitCommon
import com.vk.superapp.api.contract.SuperappAppApi

/**
 * The parts that the kit's host hands in (API, sign-in state, dialogs and screens), reached by the
 * kit's code under several names.
 */
object SuperappBridges {

    private var apiPart: SuperappApi? = null
    private var authPart: SuperappAuthBridge? = null
    private var uiRouterPart: SuperappUiRouterBridge? = null
    private var uiPart: SuperappUiBridge? = null

    private var screenPart: SuperappScreenBridge? = null
    private var externalPart: SuperappKitCommon.ExternalBridges? = null

    /** The kit's bridges; the sign-in state is read from the signed-in credentials unless the host set its own. */
    @JvmStatic
    fun init(bridges: SuperappKitCommon.Bridges, external: SuperappKitCommon.ExternalBridges) {
        uiRouterPart = bridges.uiRouter
        uiPart = bridges.ui
        screenPart = bridges.screen
        externalPart = external
        if (authPart == null) authPart = DefaultSuperappAuthBridge()
    }

    @JvmStatic fun external(): SuperappKitCommon.ExternalBridges = part(externalPart, "external")
    @JvmStatic fun screen(): SuperappScreenBridge = part(screenPart, "screen")

    private fun <T> part(value: T?, name: String): T = checkNotNull(value) { "SuperappBridges.$name is not set: init the kit first" }

    /** The kit's API, which the kit's start sets. */
    @get:JvmName("superappApiValue")
    var superappApi: SuperappApi
        get() = part(apiPart, "api")
        internal set(value) {
            apiPart = value
        }
    @JvmStatic fun getSuperappApi(): SuperappApi = superappApi
    // The links, by the form the phone screen calls
    @JvmStatic fun get(): BrowserBridge = BrowserBridge
    @JvmStatic fun superappApi(): SuperappApi = superappApi
    val api: SuperappApi @JvmName("apiPart") get() = superappApi
    @JvmStatic fun api(): SuperappApi = superappApi

    @get:JvmName("superappAuthValue")
    val superappAuth: SuperappAuthBridge get() = part(authPart, "auth")
    @JvmStatic fun getSuperappAuth(): SuperappAuthBridge = superappAuth
    val auth: SuperappAuthBridge get() = superappAuth
    @JvmStatic fun auth(): SuperappAuthBridge = superappAuth
    @JvmStatic fun getAuthBridge(): SuperappAuthBridge = superappAuth
    @JvmStatic fun session(): SuperappAuthBridge = superappAuth

    @get:JvmName("superappUiRouterValue")
    val superappUiRouter: SuperappUiRouterBridge get() = part(uiRouterPart, "uiRouter")
    @JvmStatic fun superappUiRouter(): SuperappUiRouterBridge = superappUiRouter
    @JvmStatic fun uiRouter(): SuperappUiRouterBridge = superappUiRouter
    @JvmStatic fun getUiRouter(): SuperappUiRouterBridge = superappUiRouter

    @get:JvmName("superappUiValue")
    val superappUi: SuperappUiBridge get() = part(uiPart, "ui")
    @JvmStatic fun superappUi(): SuperappUiBridge = superappUi
    val ui: SuperappUiBridge get() = superappUi

    /** The network part: the API that resolves links to apps. */
    class Network internal constructor() {
        fun api(): SuperappAppApi = superappApi.app
    }

    private val network = Network()

    @JvmStatic fun network(): Network = network

    /** The theme that the kit's screens take, by the host's current theme. */
    fun interface ThemeProvider {
        fun themeFor(theme: Int?): Int
    }

    private var themeProvider = ThemeProvider { theme -> theme ?: com.vk.superapp.R.style.VkSuperappKit_Light }
    private var currentTheme: Int? = null

    @JvmStatic fun themeProvider(): ThemeProvider = themeProvider

    /** The theme an activity of the kit takes for [theme] (the provider under the name the screens use). */
    class ThemeResolver internal constructor() {
        fun resolveActivityTheme(theme: Int?): Int = themeProvider.themeFor(theme)
    }

    private val themeResolver = ThemeResolver()

    @JvmStatic fun getThemeResolver(): ThemeResolver = themeResolver

    @JvmStatic fun getCurrentTheme(): Int? = currentTheme

    @JvmStatic fun image(): ImageBridge = getImageBridge()
    @JvmStatic fun imageBridge(): ImageBridge = getImageBridge()
    @JvmStatic fun getImageBridge(): ImageBridge = externalPart?.image ?: defaultImageBridge

    private val defaultImageBridge by lazy { DefaultImageBridge() }

    /** The host's current theme, null for the kit's own. */
    @JvmStatic fun theme(): Int? = currentTheme

    @JvmStatic
    fun setTheme(theme: Int?, provider: ThemeProvider = themeProvider) {
        currentTheme = theme
        themeProvider = provider
    }

    /** A mini app has joined the user to a group; the host hears nothing of it here. */
    @JvmStatic
    fun onGroupJoined() = Unit

    // The host's calls, which the host sets.
    var calls: SuperappCallsBridge? = null
    @JvmStatic fun callsBridge(): SuperappCallsBridge = part(calls, "calls")
    /** The device wallet's tap-and-pay; the stand-in until the host sets its own. */
    var tapAndPay: SuperappTapAndPayBridge = com.vk.superapp.bridges.standin.TapAndPayStandIn()
    @JvmStatic fun getTapAndPayBridge(): SuperappTapAndPayBridge = tapAndPay
    @JvmStatic fun getAnalyticsBridge(): SuperappAnalyticsBridge = external().analytics
    /** The host's ads, none before the kit's start. */
    @JvmStatic fun adsBridge(): AdBridge? = externalPart?.ad

    // The image part and the analytics under the names the action menu uses.
    @JvmStatic fun imageControllerFactory(): ImageBridge = getImageBridge()

    // Whether the device shows the dark theme now
    @JvmStatic fun getThemeBridge(): ThemeBridge = ThemeBridge

    object ThemeBridge {
        fun isDarkTheme(): Boolean = android.content.res.Resources.getSystem().configuration.uiMode and
            android.content.res.Configuration.UI_MODE_NIGHT_MASK == android.content.res.Configuration.UI_MODE_NIGHT_YES
    }
    @JvmStatic fun analytics(): SuperappAnalyticsBridge = getAnalyticsBridge()

    // The pictures that the kit loads itself; the kit's API; the signed-in user (their first name as the host knows it).
    val superappImage = SuperappImageLoading()
    fun getApi(): SuperappApi = superappApi
    fun getCurrentUser(): com.vk.superapp.api.dto.account.CurrentUser =
        com.vk.superapp.api.dto.account.CurrentUser(auth.getAuthData().userId, auth.getFirstName())
}

/** The kit's API, as the sign-in and mini-app code reach it. */
val superappApi: SuperappApi
    get() = SuperappBridges.superappApi

// What the external VK sign-in asks of the kit
/** Opens pages in the device's browser. */
object BrowserBridge {
    fun openUrl(context: android.content.Context, uri: android.net.Uri) {
        context.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, uri))
    }

    // The phone screen's terms and privacy links
    fun openLink(context: android.content.Context, uri: android.net.Uri) = openUrl(context, uri)
}

fun SuperappBridges.getBrowserBridge(): BrowserBridge = BrowserBridge

/** The kit's switch for the external sign-in screen's own feature; off unless the host turns it on. */
object SuperappFeatures {
    @Volatile
    var enabled = false

    fun isEnabled(): Boolean = enabled
}

fun SuperappBridges.superappFeatures(): SuperappFeatures = SuperappFeatures

/** The links that the sign-in screens open (the device's browser). */
fun superappLinksBridge(): BrowserBridge = BrowserBridge

// The bridges by the names the "continue as" screen imports.
val superappUiRouter: SuperappUiRouterBridge
    get() = SuperappBridges.superappUiRouter

val superappAuth: SuperappAuthBridge
    get() = SuperappBridges.superappAuth

// The pictures that the kit loads itself (a shortcut's icon), fetched from their URL.
class SuperappImageLoading internal constructor() {
    val loader = BitmapLoader()

    class BitmapLoader internal constructor() {
        fun loadBitmap(url: String): io.reactivex.rxjava3.core.Single<android.graphics.Bitmap> = io.reactivex.rxjava3.core.Single.fromCallable {
            java.net.URL(url).openStream().use(android.graphics.BitmapFactory::decodeStream) ?: throw java.io.IOException("No picture at $url")
        }
    }
}
