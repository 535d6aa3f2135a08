package com.vk.api.generated.account.dto

/** The fields account.getInfo can answer. */
enum class AccountGetInfoFieldsDto(val value: String) {
    COUNTRY("country")
}
