package com.vk.superapp.api.dto.personal

/** An app's offer to the user: its text and the page that it opens. */
class PersonalBanner(val text: String, val url: String)

/** The user's balance and the discount offered on it. */
class PersonalData(val balance: Int, val discountPercent: Int)
