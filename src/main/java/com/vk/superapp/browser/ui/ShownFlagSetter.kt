/*
 * Sets the entry at index to true in the view's dialogShownStates; the passed dialog itself is not
 * read.
 */
package com.vk.superapp.browser.ui

import com.vk.superapp.core.ui.DialogConfig

private class ShownFlagSetter(
    private val view: VkBrowserView,
    private val index: Int,
): (DialogConfig) -> Unit{
    override fun invoke(it: DialogConfig) {
        view.dialogShownStates.put(index, true)
    }
}
