/*
 * Turns a VkApiError into a JSON object holding its error_type and an error_data object, and
 * serializes the data with its own default Gson instead of the supplied context.
 */
package com.vk.superapp.base.js.bridge

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

object VkApiErrorSerializer : JsonSerializer<VkApiError> {

    private val gson = GsonBuilder().create()

    override fun serialize(
        src: VkApiError,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        return JsonObject().apply {
            addProperty("error_type", src.errorType)
            // asJsonObject throws unless errorData serializes to a JSON object.
            add(
                "error_data",
                gson.toJsonTree(src.errorData).asJsonObject
            )
        }
    }
}
