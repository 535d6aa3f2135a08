package com.vk.api.generated.base.dto

/** The answer of a method that only says it was done: 1. */
enum class BaseOkResponseDto(val value: Int) {
    OK(1);

    companion object {
        /** The answer [value], or null when it is not one of these. */
        fun from(value: Int): BaseOkResponseDto? = values().firstOrNull { it.value == value }
    }
}
