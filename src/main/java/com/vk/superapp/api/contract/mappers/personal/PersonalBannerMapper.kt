package com.vk.superapp.api.contract.mappers.personal

import com.vk.api.generated.apps.dto.AppsActionBannerDto
import com.vk.superapp.api.dto.personal.PersonalBanner

/** An app's banner as the API gives it, made the kit's [PersonalBanner] (a missing part empty). */
class PersonalBannerMapper {
    fun map(dto: AppsActionBannerDto): PersonalBanner = PersonalBanner(dto.text.orEmpty(), dto.url.orEmpty())
}
