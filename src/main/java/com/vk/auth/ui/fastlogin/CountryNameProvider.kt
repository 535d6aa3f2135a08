/*
 * Supplies the phone's country name as a string for funnel tracking.
 */
package com.vk.auth.ui.fastlogin

import com.vk.auth.utils.VkAuthPhone

internal class CountryNameProvider(private val phone: VkAuthPhone) : Function0<Any> {
    override fun invoke(): Any = phone.country.name.toString()
}
