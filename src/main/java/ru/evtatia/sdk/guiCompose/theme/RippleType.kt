package ru.evtatia.sdk.guiCompose.theme

/**
 * Which color a ripple takes (theme.ProvideRipple): Colored uses the theme's accent.
 */
enum class RippleType {
    Colored,
}
