package com.vk.api.generated.base.dto

/** A yes/no answer sent as 0 or 1. */
enum class BaseBoolIntDto(val value: Int) {
    NO(0),
    YES(1);

    companion object {
        fun from(value: Int): BaseBoolIntDto = if (value == 1) YES else NO
    }
}
