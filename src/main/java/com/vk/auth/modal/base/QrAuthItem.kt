/*
 * Each row carries a title, an icon and an optional tap action. Header rows never take a tap,
 * action rows may, and terms rows always do.
 */
package com.vk.auth.modal.base

/** A row of the confirmation sheet's list. */
sealed class QrAuthItem(val title: String, val iconId: Int, val onClick: (() -> Unit)?) {
    class HeaderItem(title: String, val serviceName: String, val description: String?, iconId: Int) :
        QrAuthItem(title, iconId, null)

    class ActionItem(title: String, val value: String, iconId: Int, onClick: (() -> Unit)? = null) :
        QrAuthItem(title, iconId, onClick)

    class TermsItem(title: String, val scopes: List<String>, iconId: Int, onClick: () -> Unit) :
        QrAuthItem(title, iconId, onClick)
}
