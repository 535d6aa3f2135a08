package com.vk.superapp.browser.internal.commands

import androidx.fragment.app.Fragment

/**
 * The contacts command. No bridge method of this build reaches it, so it takes no request (see BaseCommand).
 */
internal class VkUiOpenContactsCommand(private val fragment: Fragment) : BaseCommand()
