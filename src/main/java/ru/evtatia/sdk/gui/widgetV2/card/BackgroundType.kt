/*
 * Two background tones a card can use; CardDetailsView picks its text style from them.
 */
package ru.evtatia.sdk.gui.widgetV2.card

enum class BackgroundType {
    DARK,
    LIGHT
}
