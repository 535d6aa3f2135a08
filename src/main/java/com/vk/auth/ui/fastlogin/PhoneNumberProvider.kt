/*
 * Supplies the phone number without its country code, read when invoked.
 */
package com.vk.auth.ui.fastlogin

import com.vk.auth.utils.VkAuthPhone

internal class PhoneNumberProvider(private val phone: VkAuthPhone) : Function0<Any> {
    override fun invoke(): Any = phone.phoneWithoutCode
}
