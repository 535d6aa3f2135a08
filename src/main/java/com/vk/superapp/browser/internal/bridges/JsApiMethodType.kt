/*
 * Lists the bridge methods as constants in alphabetical order and derives each page name from the
 * constant's name alone. Renaming a constant therefore changes the method name it answers to.
 */
package com.vk.superapp.browser.internal.bridges

/**
 * The bridge methods that a page calls; each answers with "<method>Result" or "<method>Failed".
 */
enum class JsApiMethodType {
    ACCELEROMETER_START,
    ACCELEROMETER_STOP,
    ADD_CARD,
    ALLOW_MESSAGES_FROM_GROUP,
    ASK_WORKOUT_PERMISSIONS,
    AUTH_BY_EXCHANGE_TOKEN,
    CALL_GET_STATUS,
    CALL_JOIN,
    CALL_START,
    /**
     * The _EVENT_NAME suffix is dropped before the name is built, so this gives
     * VKWebAppCanAddVirtualCard.
     */
    CAN_ADD_VIRTUAL_CARD_EVENT_NAME,
    CHECK_SURVEY,
    COPY_TEXT,
    DEVICE_MOTION_START,
    DEVICE_MOTION_STOP,
    GET_PHONE_NUMBER,
    GET_STEPS,
    GET_STEPS_PERMISSIONS,
    GET_STEPS_STAT,
    GET_WORKOUTS,
    GET_WORKOUT_PERMISSIONS,
    GYROSCOPE_START,
    GYROSCOPE_STOP,
    JOIN_GROUP,
    KEEP_SCREEN_ON,
    LEAVE_GROUP,
    MY_TRACKER_ID,
    OPEN_PAY_FORM,
    SECURE_TOKEN_GET,
    SECURE_TOKEN_GET_INFO,
    SECURE_TOKEN_REMOVE,
    SECURE_TOKEN_REQUEST_ACCESS,
    SECURE_TOKEN_SET,
    /**
     * Each word keeps only its first capital: SET_NFT_AVATAR gives VKWebAppSetNftAvatar, not NFT
     * in capitals.
     */
    SET_NFT_AVATAR,
    SET_VK_RUN_TARGET_NOTIFICATION,
    SHOW_ACTION_MENU,
    SHOW_COMMUNITY_WIDGET_PREVIEW_BOX,
    SHOW_IMAGES,
    SHOW_NATIVE_ADS,
    SHOW_ORDER_BOX,
    SHOW_REQUEST_BOX,
    SHOW_STORY_BOX,
    SHOW_SURVEY,
    STORAGE_GET,
    STORAGE_GET_KEYS,
    STORAGE_SET,
    SURVEY_DECLINE,
    TAPTIC_IMPACT_OCCURRED,
    TAPTIC_NOTIFICATION_OCCURRED,
    TAPTIC_SELECTION_CHANGED,
    /**
     * TRANSLATE, a single word, gives VKWebAppTranslate.
     */
    TRANSLATE;

    /** The page's name of the method: STORAGE_GET_KEYS is VKWebAppStorageGetKeys. */
    fun getMethodName(): String = PREFIX + name.removeSuffix("_EVENT_NAME").lowercase().split('_').joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }

    companion object {
        /**
         * Put before every derived name; it is private, so only getMethodName reads it.
         */
        private const val PREFIX = "VKWebApp"
    }
}
