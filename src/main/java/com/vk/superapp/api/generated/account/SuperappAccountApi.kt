package com.vk.superapp.api.generated.account

import com.vk.api.generated.account.dto.AccountGetInfoFieldsDto
import com.vk.superapp.api.generated.ApiMethodCall

/** The account methods (account.*) the kit calls. */
object SuperappAccountApi {
    fun accountService() = AccountService()
}

class AccountService {
    /** The account's info, with the [fields] asked. */
    fun accountGetInfo(fields: List<AccountGetInfoFieldsDto>? = null) =
        ApiMethodCall("account.getInfo", mapOf("fields" to fields?.map { it.value })) { it.getJSONObject("response") }
}
