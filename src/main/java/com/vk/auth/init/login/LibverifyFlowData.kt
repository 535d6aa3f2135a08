package com.vk.auth.init.login

/** The libverify check of [phone] that the login screen opens. */
class LibverifyFlowData(
    val phone: String,
    val sid: String,
    val shouldAllowCallReset: Boolean,
    val verificationId: String,
    val serviceCode: String
)
