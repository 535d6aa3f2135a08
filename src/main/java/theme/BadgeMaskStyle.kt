package theme

import androidx.compose.ui.unit.dp

/**
 * The hole that modifiers.badgeMask cuts into an icon under its top-end badge: the badge circle
 * grown by [gap].
 */
object BadgeMaskStyle {
    val badgeSize = 16.dp
    val gap = 2.dp
}
