package com.vk.auth.screendata

/**
 * A phone check through libverify: the phone's screen data, the session [sid] and the libverify
 * session ([externalId], [serviceCode]).
 */
sealed class LibverifyScreenData(
    val phoneData: VerificationScreenData.Phone,
    val sid: String,
    val externalId: String,
    val serviceCode: String
) {
    /** A sign-in by the phone's code. */
    class Auth(phoneData: VerificationScreenData.Phone, sid: String, externalId: String, serviceCode: String) :
        LibverifyScreenData(phoneData, sid, externalId, serviceCode) {
        // vkauth: the check of [login]'s phone ([phoneMask]) that a sign-in's second factor asks for
        constructor(login: String, sid: String, deviceName: String?, authState: com.vk.superapp.api.states.VkAuthState, phoneMask: String) :
            this(VerificationScreenData.Phone(login, phoneMask, sid, canSkip = false, isAuth = true), sid, "", "")
    }

    companion object {
        fun create(phoneData: VerificationScreenData.Phone, sid: String, externalId: String, serviceCode: String): LibverifyScreenData =
            Auth(phoneData, sid, externalId, serviceCode)
    }
}
