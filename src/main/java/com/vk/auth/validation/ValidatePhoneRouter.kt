package com.vk.auth.validation

import com.vk.auth.main.SignUpRouter

/** What opens the step after a phone's code request: the sign-up router's code check or libverify screen. */
typealias ValidatePhoneRouter = SignUpRouter
