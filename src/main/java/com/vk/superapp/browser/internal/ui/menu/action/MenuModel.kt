package com.vk.superapp.browser.internal.ui.menu.action

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.vk.superapp.browser.R

/** The rows of a mini app's action menu. */
internal sealed class MenuModel {
    /** The app's title and icon; a clickable header shows an arrow. */
    class HeaderItem(val title: String, val imageUrl: String?, val isClickable: Boolean) : MenuModel()

    /** One action; an extended row reports its display. */
    class OtherActionsItem(val action: OtherAction, val isExtended: Boolean = false) : MenuModel()

    /** Apps recommended to the user, or the message of why none came. */
    class RecommendationsItem(val recommendations: List<RecommendationItem>, val errorMessage: String?) : MenuModel()
}

/** An action of the menu, by the name a page disables it with. */
internal enum class OtherAction(val value: String, @StringRes val titleText: Int, @DrawableRes val iconRes: Int, @ColorRes val tintRes: Int) {
    ALLOW_BADGES("allow_badges", R.string.vk_menu_allow_badges, R.drawable.vk_menu_action_icon, R.color.vk_menu_action_tint),
    DISALLOW_BADGES("disallow_badges", R.string.vk_menu_disallow_badges, R.drawable.vk_menu_action_icon, R.color.vk_menu_action_tint),
    ADD_TO_PROFILE("add_to_profile", R.string.vk_menu_add_to_profile, R.drawable.vk_menu_action_icon, R.color.vk_menu_action_tint),
    REMOVE_FROM_PROFILE("remove_from_profile", R.string.vk_menu_remove_from_profile, R.drawable.vk_menu_action_icon, R.color.vk_menu_action_negative_tint),
    PIP_MODE("pip_mode", R.string.vk_menu_pip_mode, R.drawable.vk_menu_action_icon, R.color.vk_menu_action_tint)
}

/** What the menu's rows report. */
internal interface MenuActionListener {
    fun isCompact(): Boolean
    fun onHeaderClick()
    fun onOtherActionClick(action: OtherAction)
    fun onRecommendationClick(item: RecommendationItem)
}

/** The hints the menu shows on its first openings (none yet). */
internal class OnboardingController
