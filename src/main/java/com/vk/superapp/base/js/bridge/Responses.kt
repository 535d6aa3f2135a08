package com.vk.superapp.base.js.bridge

import com.google.gson.annotations.SerializedName

object Responses {

    /**
     * A client error as the page gets it: error_type, request_id and error_data (see VkClientErrorSerializer).
     */
    class ClientError(
        val errorType: String,
        val errorData: ErrorData,
        val requestId: String? = null
    )

    /**
     * [type] names the field that holds the reason ("client_error" for CLIENT_ERROR).
     */
    class ErrorData(
        val type: Type,
        val description: String? = null,
        @SerializedName("client_error") val clientError: Reason? = null
    )

    class Reason(
        @SerializedName("error_code") val errorCode: Int,
        @SerializedName("error_reason") val errorReason: String
    )

    enum class Type { CLIENT_ERROR }
}
