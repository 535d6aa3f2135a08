package com.vk.core.ui

/** Layouts of the shared views, by the names the code uses. */
object LayoutRes {
    val alert_dialog = R.layout.vk_alert_dialog
    val input_view = R.layout.vk_input_view
    val modalMenuItem = R.layout.vk_modal_menu_item
}

/** View ids of the shared layouts. */
object ViewIds {
    val title = R.id.title
    val message = R.id.message
    val input_text = R.id.input_text
    val ok_button = R.id.ok_button
    val tv_positive_btn = R.id.tv_positive_btn
    val tv_negative_btn = R.id.tv_negative_btn
    val custom_view_container = R.id.custom_view_container
    val content_container = R.id.content_container
    val icon = R.id.icon
    val badge = R.id.badge
}

/** Styles of the shared views. */
object StyleRes {
    val alert_dialog_theme = R.style.VkAlertDialogTheme
}
