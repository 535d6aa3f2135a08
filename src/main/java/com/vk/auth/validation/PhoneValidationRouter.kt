package com.vk.auth.validation

/**
 * Opens the phone validation screens.
 */
interface PhoneValidationRouter
