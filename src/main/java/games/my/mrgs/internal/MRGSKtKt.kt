/*
 * Finds a browser that can show Custom Tabs and opens a URI in it; it also builds the app's
 * deeplink scheme from config. findBrowserPackage gives one of three results: null when Custom
 * Tabs should not be used, a package name, or the sentinel string
 * "games.my.mrgs.BROWSER_SYSTEM_CHOICE". A caller passes a non-null result to launchCustomTab,
 * which reads the sentinel as "set no package". The sentinel literal appears in both functions, so
 * they must stay in step.
 */
@file:JvmName("MRGSKtKt")

package games.my.mrgs.internal

import config.AppConfig
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityCompat
import games.my.mrgs.MRGSLog

/**
 * Worked out on first access, with underscores turned into dots: "my_game" gives "mygms-my.game".
 * A null or empty config value makes error() throw IllegalStateException, and because Kotlin's
 * lazy does not cache a thrown exception, each later access tries again.
 */
internal val defaultDeeplinkScheme: String by lazy {
    val baseDeeplinkScheme = AppConfig.getInstance().baseDeeplinkScheme?.replace("_", ".")
    if (baseDeeplinkScheme.isNullOrEmpty())
        error("baseDeeplinkScheme cannot be null or empty")
    "mygms-$baseDeeplinkScheme"
}

/**
 * Picks the browser package to open custom tabs with. Returns null when custom tabs
 * can't be used, or a sentinel value when the system should choose the browser.
 */
internal fun findBrowserPackage(context: Context): String? {
    val pm = context.packageManager
    // A device with this system feature gets null at once, and no browser lookups run.
    if (pm.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")) return null

    val allBrowserPackages = getInstalledBrowsers(context)
    MRGSLog.d("MRGS found installed browsers: ${allBrowserPackages.size}")

    // The library's pick from the installed browsers that offer a Custom Tabs service; null or
    // empty means none qualified, and the next lookup runs.
    val packageWithCustomTab = CustomTabsClient.getPackageName(context, allBrowserPackages)
    if (!packageWithCustomTab.isNullOrEmpty()) {
        MRGSLog.d("MRGSAuthentication, found default browser with custom tab: $packageWithCustomTab")
        return packageWithCustomTab
    }
    // Any package that exposes the Custom Tabs service action counts here, even if the browser
    // query found no activity for it.
    val services = pm.queryIntentServices(Intent("android.support.customtabs.action.CustomTabsService"), 0)
    val browsersWithTab = services.mapNotNull { it?.serviceInfo?.packageName }
    MRGSLog.d("MRGS found browsers with custom tab: $browsersWithTab")
    // The first match in HashSet iteration order wins, not the array's written order, so with
    // several listed browsers installed the choice follows hash order.
    if (browsersWithTab.isNotEmpty()) customTabBrowsers.toHashSet().forEach {
        if (browsersWithTab.contains(it)) {
            MRGSLog.d("MRGS browser($it will be used")
            return it
        }
    }
    // This point is reached when no listed browser matched. Null comes back only when both lookups
    // found nothing; otherwise the system is left to choose.
    if (allBrowserPackages.isEmpty() && browsersWithTab.isEmpty()) {
        MRGSLog.d("MRGS There are not browsers with custom tabs")
        return null
    }
    MRGSLog.d("MRGS no browsers were chosen, allow system anything.")
    // Sentinel: no explicit package is set, the system picks the browser
    return "games.my.mrgs.BROWSER_SYSTEM_CHOICE"
}

/**
 * The query asks for activities that can VIEW a browsable http URI, and mapNotNull drops entries
 * that have no activityInfo.
 */
private fun getInstalledBrowsers(context: Context): List<String> {
    val pm = context.packageManager
    val browserIntent = Intent().apply {
        action = Intent.ACTION_VIEW
        addCategory(Intent.CATEGORY_BROWSABLE)
        data = Uri.fromParts("http", "", null)
    }
    return pm.queryIntentActivities(browserIntent, 0).mapNotNull { it.activityInfo?.packageName }
}

/**
 * The allow-list checked at the loop above; only browsers that also expose the Custom Tabs service
 * can be picked from it.
 */
private val customTabBrowsers = arrayOf(
    "com.android.chrome",               // Google Chrome
    "com.chrome.beta",                  // Google Chrome Beta
    "com.chrome.dev",                   // Google Chrome Dev
    "com.sec.android.app.sbrowser",     // Samsung Browser
    "com.huawei.browser",               // Huawei Browser
    "org.mozilla.firefox",              // Mozilla Firefox
    "org.mozilla.firefox_beta",         // Mozilla Firefox Beta
    "org.mozilla.focus",                // Mozilla Focus
    "org.mozilla.fenix",                // Firefox
    "com.opera.gx",                     // Opera GX
    "com.opera.browser",                // Opera
    "com.opera.browser.beta",           // Opera Beta
    "com.opera.mini.native",            // Opera Mini
    "com.opera.mini.native.beta",       // Opera Mini Beta
    "com.brave.browser",                // Brave
    "com.brave.browser_beta",           // Brave Beta
    "com.brave.browser_nightly",        // Brave Nightly
    "com.vivaldi.browser",              // Vivaldi
    "com.vivaldi.browser.snapshot",     // Vivaldi Snapshot
    "com.vivaldi.browser.automotive",   // Vivaldi Automotive
    "org.torproject.torbrowser",        // Tor Browser
    "org.torproject.torbrowser_alpha",  // Tor Browser (Alpha)
    "com.ecosia.android",               // Ecosia
    "com.mi.globalbrowser.mini",
    "com.duckduckgo.mobile.android"     // DuckDuckGo
)

internal fun launchCustomTab(
    activity: Activity,
    uri: Uri,
    requestCode: Int,
    browserPackage: String
): Boolean {
    val intent = CustomTabsIntent.Builder().build()
    intent.intent.data = uri
    // For the sentinel, no package is set, so Android resolves the browser through its normal VIEW
    // handling.
    if (browserPackage != "games.my.mrgs.BROWSER_SYSTEM_CHOICE") intent.intent.`package` = browserPackage
    try {
        // The result is true once the start is handed to the system and false only on
        // ActivityNotFoundException; any other exception propagates to the caller.
        ActivityCompat.startActivityForResult(
            activity,
            intent.intent,
            requestCode,
            intent.startAnimationBundle
        )
        return true
    } catch (e: ActivityNotFoundException) {
        MRGSLog.error("launchCustomTabForResult failed, cause: ", e)
        return false
    }
}
