/*
 * Entries of the recommendations list: Loading marks a shimmering placeholder cell, and
 * Recommendation wraps an app together with its icon URL and title.
 */
package com.vk.superapp.browser.internal.ui.menu.action

import com.vk.core.util.Screen
import com.vk.superapp.api.dto.app.WebApiApplication

internal sealed class RecommendationItem {

    object Loading : RecommendationItem()

    data class Recommendation(val webApp: WebApiApplication) : RecommendationItem() {

        /**
         * Computed on first access only and cached per instance; it asks for the icon image that
         * suits a 56dp width.
         */
        val iconUrl: String by lazy {
            webApp.icon.getImageByWidth(Screen.dp(56))?.url.orEmpty()
        }

        val title: String
            get() = webApp.title
    }
}
