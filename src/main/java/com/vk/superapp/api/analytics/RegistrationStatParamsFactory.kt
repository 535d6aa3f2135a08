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
}
