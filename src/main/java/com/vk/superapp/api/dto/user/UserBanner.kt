package com.vk.superapp.api.dto.user

/** The banner a friend's invitation shows: its text and the friend's photo. */
class UserBanner(val text: String, val photoUrl: String)
