package com.vk.superapp.browser.internal.utils

/**
 * Ids that name no app of the page's own (the account screen, a blocked app): they get no permissions.
 */
enum class VkUiAppIds(val id: Long) {
    APP_ID_ACCOUNT(0L),
    APP_ID_BLOCKED(-1L);

    // The VK Pay app, whose id the setting "superapp.vkpay.app_id" gives; none until set.
    companion object {
        fun isVkPayApp(appId: Long): Boolean = System.getProperty("superapp.vkpay.app_id")?.toLongOrNull() == appId
    }
}
