package com.vk.api.generated.users.dto

/** The profile fields users.get can add to a user. */
enum class UsersFieldsDto(val value: String) {
    PHOTO_100("photo_100")
}
