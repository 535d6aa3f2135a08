package com.vk.auth.oauth

import android.os.Bundle
import com.vk.auth.oauth.vk.VkExternalAuthStartArgument

/** Puts the start argument where the VK provider reads it ("vk_start_arg"). */
object OAuthStartArgumentMapper {
    fun map(argument: VkExternalAuthStartArgument): Bundle = Bundle().apply { putParcelable("vk_start_arg", argument) }
}
