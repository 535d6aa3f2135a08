package com.vk.superapp.browser.internal.commands.controller

/**
 * The commands that a mini app's page can run through the bridge, each served by one command object.
 */
enum class VkUiCommand {
    GEO,
    PHONE,
    EMAIL,
    COPY_TEXT,
    ALLOW_MESSAGES_FROM_GROUP,
    JOIN_GROUP,
    LEAVE_GROUP,
    OPEN_QR,
    OPEN_CODE_READER,
    OPEN_CONTACTS,
    STORAGE_GET,
    STORAGE_GET_KEYS,
    STORAGE_SET,
    COMMUNITY_WIDGET_PREVIEW_BOX,
    KEEP_SCREEN_ON,
    GET_STEPS,
    GET_STEPS_STAT,
    GET_STEPS_PERMISSIONS,
    GET_WORKOUTS,
    GET_WORKOUT_PERMISSIONS,
    ASK_WORKOUT_PERMISSIONS,
    SET_NFT_AVATAR,
    SET_VK_RUN_TARGET_NOTIFICATION
}
