/*
 * Sticker kinds whose ordinals are the stickerViewType attribute values read by
 * StickerInverseView.
 */
package ru.evtatia.sdk.gui.widgetV2.sticker

internal enum class StickerViewType {
    CASHBACK,
    CREDIT,
    PERCENT,
    OFFER,
    ;
}
