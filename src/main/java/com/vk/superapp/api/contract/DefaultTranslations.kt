package com.vk.superapp.api.contract

import com.vk.superapp.api.internal.extensions.ApiJson
import com.vk.superapp.api.internal.extensions.apiCall
import com.vk.superapp.api.internal.toSingle
import com.vk.superapp.bridges.SuperappApi
import io.reactivex.rxjava3.core.Single

/** A mini app's translations as the kit's own request to the API server; the texts go as a JSON array. */
class DefaultTranslations : SuperappApi.Translations {
    override fun translate(texts: List<String>, language: String): Single<SuperappApi.Translation> =
        apiCall<SuperappApi.Translation>("translations.translate", "texts" to ApiJson.gson.toJson(texts), "translation_language" to language).toSingle()
}
