package ru.evtatia.sdk.guiCompose.views.tags

/**
 * Fill of a tag (tags.TagButton): the theme's tint, or its faded ghost tint with tinted text.
 */
enum class TagButtonType {
    Tint,
    Ghost,
}
