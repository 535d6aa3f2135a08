/*
 * An action holding a single password string as its only value.
 */
package ru.evtatia.sdk.auth.password.enter

data class PasswordChanged(val password: String) : PasswordEnterAction()
