package com.vk.superapp.core.errors

/** A failed API request's error as the screens that made it get it: the common error under their name. */
typealias CommonApiError = CommonError
