package ru.evtatia.sdk.guiCompose.views.listItems.constructor

/**
 * Color of a list item's main text: the theme's primary text or its tint.
 */
enum class TextType {
    Primary,
    Tint,
}
