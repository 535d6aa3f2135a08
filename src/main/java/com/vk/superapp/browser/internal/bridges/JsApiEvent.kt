package com.vk.superapp.browser.internal.bridges

/**
 * The events that the kit sends to a page without a request.
 */
enum class JsApiEvent(val eventName: String) {
    ACCELEROMETER_CHANGED("VKWebAppAccelerometerChanged"),
    GYROSCOPE_CHANGED("VKWebAppGyroscopeChanged"),
    DEVICE_MOTION_CHANGED("VKWebAppDeviceMotionChanged"),
    CALL_LEFT("VKWebAppCallLeft"),
    CALL_FINISHED("VKWebAppCallFinished")
}
