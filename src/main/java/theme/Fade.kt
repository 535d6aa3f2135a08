package theme

import androidx.compose.ui.graphics.Color

private const val FADE_AMOUNT = 0.55f
private const val FADE_GREY = 207f / 255f

/**
 * The color washed 55% toward a light grey, keeping its hue and alpha: 0xFF8B3FFD fades to
 * 0xFFB08EE4, the fade the button and icon schemes write out.
 */
val Color.fade: Color
    get() = Color(
        red = red + (FADE_GREY - red) * FADE_AMOUNT,
        green = green + (FADE_GREY - green) * FADE_AMOUNT,
        blue = blue + (FADE_GREY - blue) * FADE_AMOUNT,
        alpha = alpha,
    )
