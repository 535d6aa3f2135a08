package com.vk.superapp.browser.internal.commands

import androidx.fragment.app.Fragment

/**
 * The e-mail command. No bridge method of this build reaches it, so it takes no request (see BaseCommand).
 */
internal class VkUiGetEmailCommand(private val fragment: Fragment) : BaseCommand()
