package com.vk.auth.screendata

import com.vk.auth.verification.base.CheckPresenterInfo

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
        // The check of [login]'s phone ([phoneMask]) that a sign-in's second factor asks for
        constructor(login: String, sid: String, deviceName: String?, authState: com.vk.superapp.api.states.VkAuthState, phoneMask: String) :
            this(VerificationScreenData.Phone(login, phoneMask, sid, canSkip = false, isAuth = true), sid, "", "")

        // The sign-in by the code that the phone screen's request sent to [phoneNumber] in session [state]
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
        /** The libverify method selector's sign-in by the phone alone, in [phoneData]'s session. */
        fun create(phoneData: VerificationScreenData.Phone, sid: String, externalId: String, serviceCode: String): LibverifyScreenData =
            MethodSelectorAuth(
                phoneData.phone, externalId, serviceCode, CheckPresenterInfo.MethodSelectorAuth(phoneData),
                MethodSelectorAuth.FactorsNumber.ONE_FA
            )
    }

    // The libverify method selector's check of [phone] for the libverify client [clientId] of app [appId]: a
    // sign-in by one factor (the phone alone) or the second factor of a password's; its session is the one that
    // [checkPresenterInfo] confirms. Kept in the screen's arguments.
    @kotlinx.parcelize.Parcelize
    class MethodSelectorAuth(
        val phone: String,
        val clientId: String,
        val appId: String,
        val checkPresenterInfo: com.vk.auth.verification.base.CheckPresenterInfo,
        val factorsNumber: FactorsNumber
    ) : LibverifyScreenData(phoneData(phone, checkPresenterInfo), phoneData(phone, checkPresenterInfo).sid, clientId, appId),
        android.os.Parcelable {
        enum class FactorsNumber { ONE_FA, TWO_FA }

        private companion object {
            /** The phone's screen data that [info] confirms, else [phone]'s with no session yet. */
            fun phoneData(phone: String, info: com.vk.auth.verification.base.CheckPresenterInfo): VerificationScreenData.Phone = when (info) {
                is com.vk.auth.verification.base.CheckPresenterInfo.MethodSelectorAuth -> info.verificationScreenData
                is com.vk.auth.verification.base.CheckPresenterInfo.SignUp -> info.verificationScreenData
                else -> null
            } as? VerificationScreenData.Phone ?: VerificationScreenData.Phone(phone, phone, "", canSkip = false, isAuth = true)
        }
    }
}
