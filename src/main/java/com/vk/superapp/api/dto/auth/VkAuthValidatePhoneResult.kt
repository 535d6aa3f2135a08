package com.vk.superapp.api.dto.auth

/**
 * A phone confirmation started in session [sid]: a code of [codeLength] digits went to the phone,
 * or, by [validationType], the check is by passkey.
 */
class VkAuthValidatePhoneResult(
    val sid: String,
    val codeLength: Int,
    val validationType: ValidationType = ValidationType.VALIDATION_TYPE_SMS,
    // The device that shows the code, and what a passkey check offers besides
    val deviceName: String? = null,
    val passkeyData: String? = null,
    val alternativeValidationType: String? = null
) {
    enum class ValidationType { VALIDATION_TYPE_SMS, VALIDATION_TYPE_PASSKEY }

    // The answer in the order the phone screen builds it: whether the check goes through the
    // SMS check library ([isLibverify], its session in [libverifyInfo]), how the code is sent and sent again, its delay
    var isLibverify = false
        private set
    var libverifyInfo: LibverifyInfo? = null
        private set
    var validationResendType: ValidationType = validationType
        private set
    var delayMillis: Long = 0
        private set

    constructor(
        sid: String,
        isLibverify: Boolean,
        validationType: ValidationType,
        validationResendType: ValidationType,
        delayMillis: Long,
        deviceName: String?,
        codeLength: Int,
        libverifyInfo: LibverifyInfo?,
        passkeyData: String?,
        alternativeValidationType: String?
    ) : this(sid, codeLength, validationType, deviceName, passkeyData, alternativeValidationType) {
        this.isLibverify = isLibverify
        this.libverifyInfo = libverifyInfo
        this.validationResendType = validationResendType
        this.delayMillis = delayMillis
    }

    /** The SMS check library's session: [externalId] and the [serviceCode] it runs under. */
    class LibverifyInfo(val externalId: String, val serviceCode: String)
}
