package com.vk.superapp.api.dto.personal

/**
 * An app's offer to the user: its text and the page that it opens; a personal discount's banner
 * also has its [type] and the page of its rules.
 */
class PersonalBanner(val text: String, val url: String, val type: BannerType? = null, val rulesUrl: String? = null)

/** The kind of an offer's banner, as the platform names it. */
class BannerType(val value: String)

/** The user's balance and the discount offered on it; [discount] is the best personal discount, if there is one. */
class PersonalData(val balance: Int, val discountPercent: Int, val discount: PersonalDiscount? = null)

/**
 * A personal discount of [amount] percent until [endTime] (epoch seconds), shown with its [banner]
 * and the [user]'s avatar.
 */
class PersonalDiscount(
    val amount: Int,
    val endTime: Int,
    val banner: PersonalBanner?,
    val user: com.vk.superapp.api.dto.app.WebUserShortInfo?
)
