package com.vk.superapp.browser.internal.commands

import androidx.fragment.app.Fragment

/**
 * The QR and code reader command. No bridge method of this build reaches it, so it takes no request (see BaseCommand).
 */
internal class VkUiQrCodeCommand(private val fragment: Fragment, private val isQr: Boolean, private val appId: Long) : BaseCommand()
