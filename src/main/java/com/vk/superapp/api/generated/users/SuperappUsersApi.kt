/*
 * usersService gives a new UsersService on each call. usersGet sends the ids as their raw numbers
 * joined with commas, and the fields by value, leaving either out when null; it reads each element
 * of the answer's array into a UsersUserFullDto.
 */
package com.vk.superapp.api.generated.users

import com.vk.api.generated.users.dto.UsersFieldsDto
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.generated.ApiMethodCall

/** The user methods (users.*) the kit calls. */
object SuperappUsersApi {
    fun usersService() = UsersService()
}

class UsersService {
    /** The users asked for (the caller when none), with the [fields] asked. */
    fun usersGet(userIds: List<UserId>? = null, fields: List<UsersFieldsDto>? = null) = ApiMethodCall(
        "users.get",
        mapOf("user_ids" to userIds?.map { it.value }, "fields" to fields?.map { it.value })
    ) { json ->
        val users = json.getJSONArray("response")
        // getJSONArray throws when "response" is not an array; the users keep the answer's order.
        List(users.length()) { users.getJSONObject(it) }.map {
            // getLong throws when a user has no id; a name or photo that is missing or empty
            // becomes null.
            UsersUserFullDto(UserId(it.getLong("id")), it.optString("first_name").ifEmpty { null },
                it.optString("last_name").ifEmpty { null }, it.optString("photo_100").ifEmpty { null })
        }
    }
}

class UsersUserFullDto(val id: UserId, val firstName: String?, val lastName: String?, val photo100: String?)
