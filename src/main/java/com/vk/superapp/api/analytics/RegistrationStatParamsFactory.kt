package com.vk.superapp.api.analytics

/**
 * The parameters that the registration stats are sent with: the flow the user is in.
 */
object RegistrationStatParamsFactory {

    @Volatile
    var flowType: RegistrationStatFlowType? = null
        private set

    fun setFlowType(type: RegistrationStatFlowType) {
        flowType = type
    }

    // The stats parameters of the silent sign-in in progress (null: none).
    @Volatile
    var silentAuthParams: String? = null
        private set

    fun setSilentAuthParams(params: String?) {
        silentAuthParams = params
    }

    // Where the sign-in flow was started from
    enum class AnalyticsFlowSource { MULTIACCOUNT }

    @Volatile
    var flowSource: AnalyticsFlowSource? = null
        private set

    fun setFlowSource(source: AnalyticsFlowSource) {
        flowSource = source
    }
}
