package com.vk.auth.captcha.impl

import com.vk.auth.captcha.api.SakCaptchaHandler

/** The kit's own captcha handler. */
class SakCaptchaHandlerImpl : SakCaptchaHandler
