/*
 * Login-based password payload; EmailLoginData fixes isPhoneSid false, user null.
 */
package com.vk.auth.ui.password.askpassword

abstract class VkAskPasswordForLoginData(val login: String, val sid: String?, val isPhoneSid: Boolean, val user: VkAskPasswordData.User?) : VkAskPasswordData()
