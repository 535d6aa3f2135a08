/*
 * Pairs each availability state with a numeric code and emits that code as a stats registration
 * field item for a given field name.
 */
package com.vk.auth.verification.method_selection.impl

import com.vk.stat.sak.scheme.SchemeStatSak

internal enum class TypeAvailability(private val code: Int) {
    GONE(0), ENABLED(1), DISABLED(2);

    fun toRegistrationFieldItem(name: SchemeStatSak.RegistrationFieldItem.Name): SchemeStatSak.RegistrationFieldItem {
        return SchemeStatSak.RegistrationFieldItem(name, "", "", code.toString())
    }

}
