package com.vk.api.generated.apps.dto

import com.google.gson.annotations.SerializedName

/** The answer of apps.startCall: the link that joins the app's new call. */
data class AppsStartCallResponseDto(
    @SerializedName("join_link")
    val joinLink: String
)
