package com.vk.toggle.anonymous

import java.util.concurrent.ConcurrentHashMap

/**
 * The sign-in library's feature toggles, by key; a toggle is off until the feature manager turns it on.
 */
object SakFeatures {
    enum class Type(val key: String) {
        FEATURE_CHOOSE_HOST("sak_choose_host"),
        FEATURE_VKC_ACCOUNT_MANAGER("vkc_account_manager"),
        // The login screen's toggles
        FEATURE_TEST_ANONYMOUS_TOGGLE("test_anonymous_toggle"),
        FEATURE_VKC_EVENT_WITHOUT_PASSWORD("vkc_event_without_password"),
        FEATURE_VKC_EVENT_INPUT_LOGIN("vkc_event_input_login"),
        FEATURE_VKC_SMARTFLOW_MULTIACCOUNT("vkc_smartflow_multiaccount"),
        // Picking the account that confirms a QR sign-in
        FEATURE_VKC_QR_ACCOUNT_SELECTION("vkc_qr_account_selection"),
        // The sign-up's password checked by the server as it is typed
        FEATURE_STRONG_PASSWORD("vkc_strong_password"),
        // The other services' sign-ins that are offered, by name in the toggle's value
        FEATURE_VKC_AVAILABLE_OAUTH_LIST("vkc_available_oauth_list"),
        // The OTP method selector serves the last methods fetched instead of asking the server again
        FEATURE_VKC_SMARTFLOW_METHODS_CACHE("vkc_smartflow_methods_cache");

        fun isEnabled(): Boolean = toggleManager().isEnabled(this)

        /** The toggle's state each time the toggles' source sets it. */
        fun observe(): io.reactivex.rxjava3.core.Observable<Boolean> = toggleManager().changes.filter { it.first == key }.map { it.second }
    }

    class ToggleManager {
        private val enabled = ConcurrentHashMap<String, Boolean>()

        fun isEnabled(type: Type): Boolean = enabled[type.key] ?: false

        fun setEnabled(type: Type, value: Boolean) {
            enabled[type.key] = value
            changes.onNext(type.key to value)
        }

        // The toggles' changes, and a toggle's value as a list (comma-separated)
        internal val changes = io.reactivex.rxjava3.subjects.PublishSubject.create<Pair<String, Boolean>>()

        fun getFeature(type: Type): Toggle? = getToggle(type)

        // A toggle's experiment value, as the toggles' source sets it
        private val values = ConcurrentHashMap<String, String>()

        fun setValue(type: Type, value: String) {
            values[type.key] = value
        }

        /** The toggle [type] with its value; null while it is off. */
        fun getToggle(type: Type): Toggle? = if (isEnabled(type)) Toggle(values[type.key]) else null
    }

    class Toggle(private val value: String?) {
        fun value(): String? = value

        fun getValues(): List<String>? = value?.split(',')?.map { it.trim() }
    }

    private val manager = ToggleManager()

    fun toggleManager(): ToggleManager = manager
}
