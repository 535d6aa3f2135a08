package com.vk.toggle.anonymous

import android.content.Context
import com.vk.toggle.FeatureToggles.Feature
import com.vk.toggle.FeatureToggles.FeatureSet
import com.vk.toggle.FeatureToggles.FeatureUpdateSource
import java.util.concurrent.ConcurrentHashMap

/**
 * The toggles that hold whether or not a user is signed in: fetched for the configured keys when
 * initialized, and again when the signed-in state changes (at most once per update interval).
 */
class AnonymousFeatureManager {

    /** What [initialize] needs: the context, the keys, the least time between fetches and the source. */
    class Config(
        val context: Lazy<Context>,
        val enabledFeatures: Set<String>,
        val minUpdateIntervalMs: Long,
        val updateSource: FeatureUpdateSource
    )

    private val features = ConcurrentHashMap<String, Feature>()

    @Volatile
    private var config: Config? = null

    @Volatile
    private var loggedIn: Boolean? = null

    @Volatile
    private var lastUpdateMs = 0L

    @Synchronized
    fun initialize(config: Config) {
        this.config = config
        update(force = true)
    }

    /** Fetches the toggles again when the state differs from the last one set. */
    @Synchronized
    fun setLoggedIn(isLoggedIn: Boolean) {
        val changed = loggedIn != null && loggedIn != isLoggedIn
        loggedIn = isLoggedIn
        if (changed) update(force = false)
    }

    fun isEnabled(key: String): Boolean = features[key]?.enabled ?: false

    fun getValue(key: String): String? = features[key]?.value

    private fun update(force: Boolean) {
        val config = config ?: return
        val now = System.currentTimeMillis()
        if (!force && now - lastUpdateMs < config.minUpdateIntervalMs) return
        lastUpdateMs = now
        val asked = FeatureSet(0, config.enabledFeatures.map { Feature(it, false, null) })
        val fetched = runCatching { config.updateSource.fetchUpdates(asked).blockingFirst() }.getOrNull() ?: return
        fetched.features.forEach { features[it.key] = it }
    }
}
