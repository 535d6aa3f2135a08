package com.vk.auth.captcha.api.di

import com.vk.auth.captcha.api.SakCaptchaHandler
import com.vk.di.component.AppComponent

/** The captcha part of the kit's DI graph. */
interface CaptchaComponent : AppComponent {
    val sakCaptchaHandler: SakCaptchaHandler
}
