package com.vk.auth.main

/**
 * What a new user gave at sign-up.
 */
class SignUpData(val phone: String?, val firstName: String?, val lastName: String?)
