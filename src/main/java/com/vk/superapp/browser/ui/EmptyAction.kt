/*
 * A no-op callback: invoking it does nothing and returns Unit.
 */
package com.vk.superapp.browser.ui

private object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
