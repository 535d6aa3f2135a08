package com.vk.superapp.browser.internal.commands

import androidx.fragment.app.Fragment

/**
 * The geo data command. No bridge method of this build reaches it, so it takes no request (see BaseCommand).
 */
internal class VkUiGetGeoCommand(private val fragment: Fragment, private val appId: Long, private val appName: String) : BaseCommand()
