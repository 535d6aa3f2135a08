/*
 * An immutable set of a palette's seven tint colors plus its button and icon schemes, with two
 * presets. Both presets share the tint and the colors taken from it, and differ only in the card
 * and disabled tints and in which button and icon schemes they carry.
 */
package theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import theme.controls.ButtonColors
import theme.controls.IconColors

/**
 * Tint colors of a palette with its button and icon colors, in the order PanelMetricsParcelizer
 * writes them.
 */
@Immutable
data class PanelMetrics(
    val tint: Color,
    val tintFade: Color,
    val tintGhost: Color,
    val tintInverse: Color,
    val tintCard: Color,
    val tintSelection: Color,
    val tintDisabled: Color,
    val buttons: ButtonColors,
    val icons: IconColors,
) {
    companion object {
        /**
         * tintGhost and tintSelection are the tint's own color at lower alpha, 0x26 and 0x33 in
         * place of 0xFF.
         */
        val default = PanelMetrics(
            Color(0xFF8B3FFD), Color(0xFFB08EE4), Color(0x268B3FFD), Color(0xFFFFFFFF),
            Color(0xFFF1E8FF), Color(0x338B3FFD), Color(0xFFC4C4C4), ButtonColors.Default, IconColors.Default,
        )
        val alternate = PanelMetrics(
            Color(0xFF8B3FFD), Color(0xFFB08EE4), Color(0x268B3FFD), Color(0xFFFFFFFF),
            Color(0xFF2E1A4D), Color(0x338B3FFD), Color(0xFF5C5C5C), ButtonColors.Disabled, IconColors.Disabled,
        )
    }
}
