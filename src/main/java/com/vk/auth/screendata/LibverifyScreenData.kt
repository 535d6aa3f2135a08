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

        // vkauth: the sign-in by the code that the phone screen's request sent to [phoneNumber] in session [state]
        constructor(
            phoneNumber: String,
            state: String,
            commonInfo: com.vk.superapp.api.dto.auth.VkAuthValidatePhoneResult.LibverifyInfo?,
            authLibverifySid: String?,
            phoneMask: String
        ) : this(
            VerificationScreenData.Phone(phoneNumber, phoneMask, state, canSkip = false, isAuth = true),
            authLibverifySid ?: state, commonInfo?.externalId.orEmpty(), commonInfo?.serviceCode.orEmpty()
        )
    }

    companion object {
        fun create(phoneData: VerificationScreenData.Phone, sid: String, externalId: String, serviceCode: String): LibverifyScreenData =
            Auth(phoneData, sid, externalId, serviceCode)
    }
}
