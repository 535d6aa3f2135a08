/*
 * An immutable set of a palette's ten text colors, with a light and a dark preset. Dark swaps
 * light's neutrals: primary trades with inverse, secondary with secondaryInverse and ghost with
 * ghostInverse. Success, alert and disable change value, and black stays the same in both.
 */
package theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Text colors of a palette, in the order TextMetricsParcelizer writes them.
 */
@Immutable
data class TypeColors(
    val primary: Color,
    val secondary: Color,
    val ghost: Color,
    val inverse: Color,
    val secondaryInverse: Color,
    val ghostInverse: Color,
    val success: Color,
    val alert: Color,
    val black: Color,
    val disable: Color,
) {
    companion object {
        val light = TypeColors(
            Color(0xFF1F1F1F), Color(0xFF737373), Color(0xFFADADAD), Color(0xFFFFFFFF), Color(0xFFBDBDBD),
            Color(0xFF8A8A8A), Color(0xFF00A83F), Color(0xFFE0202B), Color(0xFF000000), Color(0xFFC4C4C4),
        )
        val dark = TypeColors(
            Color(0xFFFFFFFF), Color(0xFFBDBDBD), Color(0xFF8A8A8A), Color(0xFF1F1F1F), Color(0xFF737373),
            Color(0xFFADADAD), Color(0xFF2ED06E), Color(0xFFFF4D55), Color(0xFF000000), Color(0xFF5C5C5C),
        )
    }
}
