/*
 * Builds the JSON for a client error from error_type, an optional request_id and an error_data
 * object; error_data gets an optional error_description, and the fields of the payload's reason
 * object that matches its type are copied up one level.
 */
package com.vk.superapp.base.js.bridge

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

object VkClientErrorSerializer : JsonSerializer<Responses.ClientError> {

    private val gson = GsonBuilder().create()

    override fun serialize(
        src: Responses.ClientError,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        return JsonObject().apply {
            addProperty("error_type", src.errorType)

            // Null or blank ids are left out.
            if (!src.requestId.isNullOrBlank()) {
                addProperty("request_id", src.requestId)
            }

            val errorDataPayload = src.errorData
            val errorData = JsonObject().apply {
                if (!errorDataPayload.description.isNullOrBlank()) {
                    addProperty("error_description", errorDataPayload.description)
                }
            }
            val serializedErrorData = gson.toJsonTree(errorDataPayload).asJsonObject
            // The reason object is looked up by the type's enum name in lowercase, so a constant
            // named ABC reads key abc; a missing or non-object entry adds nothing.
            val reasonKey = errorDataPayload.type.name.lowercase()
            // Flatten the type-specific reason object into error_data
            (serializedErrorData.get(reasonKey) as? JsonObject)?.asJsonObject?.let { reason ->
                reason.entrySet().forEach { (key, value) -> errorData.add(key, value) }
            }
            add("error_data", errorData)
        }
    }
}
