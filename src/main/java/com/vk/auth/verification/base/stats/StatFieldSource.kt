package com.vk.auth.verification.base.stats

import com.vk.stat.sak.scheme.SchemeStatSak

/**
 * A value that reports itself as one registration stat field.
 */
interface StatFieldSource {
    fun toStatItem(): SchemeStatSak.RegistrationFieldItem
}
