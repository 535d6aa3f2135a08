/*
 * Holds sixteen background roles of a palette, with two ready sets in the companion.
 */
package theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Background colors of a palette, in the order ShapeMetricsParcelizer writes them.
 */
@Immutable
data class Background(
    val primary: Color,
    val secondary: Color,
    val ghost: Color,
    val inverse: Color,
    val card: Color,
    val cardInverse: Color,
    val elevated: Color,
    val elevatedInverse: Color,
    val success: Color,
    val alert: Color,
    val warning: Color,
    val info: Color,
    val overlay: Color,
    val disabled: Color,
    val tint: Color,
    val divider: Color,
) {
    companion object {
        /**
         * Arguments are positional, four per row in field order, so the last row is overlay,
         * disabled, tint, divider, and reordering the fields would reassign colours without a
         * compile error.
         */
        val default = Background(
            Color(0xFFFFFFFF), Color(0xFFF2F2F2), Color(0xFFF7F7F7), Color(0xFF1F1F1F),
            Color(0xFFFFFFFF), Color(0xFF2B2B2B), Color(0xFFFFFFFF), Color(0xFF333333),
            Color(0xFFE3F7EA), Color(0xFFFDE6E7), Color(0xFFFFF3D6), Color(0xFFE3F1FF),
            Color(0x99000000), Color(0xFFE6E6E6), Color(0xFFF1E8FF), Color(0xFFE0E0E0),
        )
        /**
         * Same layout as default; in both sets overlay is the only entry with alpha below FF, 0x99
         * there and 0xCC here.
         */
        val alternate = Background(
            Color(0xFF121212), Color(0xFF1F1F1F), Color(0xFF191919), Color(0xFFFFFFFF),
            Color(0xFF242424), Color(0xFFF2F2F2), Color(0xFF2B2B2B), Color(0xFFE6E6E6),
            Color(0xFF123D22), Color(0xFF4A1518), Color(0xFF4A3A12), Color(0xFF122E4A),
            Color(0xCC000000), Color(0xFF333333), Color(0xFF2E1A4D), Color(0xFF3A3A3A),
        )
    }
}
