package components

import androidx.compose.ui.graphics.Color
import theme.fade

/**
 * Icon button color configuration.
 *
 * @property surfaceTint Tint surface color
 * @property surfaceFade Faded surface color, by default derived from [surfaceTint]
 * @property surfaceGhost Ghost surface color, by default [surfaceTint] at 15% alpha
 * @property surfaceInverse Inverse surface color
 * @property symbolDefault Default symbol color
 * @property symbolTint Tint symbol color
 * @property symbolFade Faded symbol color, by default derived from [symbolTint]
 * @property symbolInverse Inverse symbol color
 */
data class IconColors(
  val surfaceTint: Color = Color.Black,
  val surfaceFade: Color = surfaceTint.fade,
  val surfaceGhost: Color = surfaceTint.copy(alpha = 0.15f),
  val surfaceInverse: Color = Color.White,
  val symbolDefault: Color = Color.Black,
  val symbolTint: Color = Color.Black,
  val symbolFade: Color = symbolTint.fade,
  val symbolInverse: Color = Color.White,
) {
  /**
   * Both schemes pass every field, so the derived defaults for surfaceFade, surfaceGhost and
   * symbolFade never run for them. The surfaceGhost alpha byte 0x26 is 38, and 38/255 ≈ 0.149, the
   * same 15% the default applies. Both fade colors are written out as 0xFFB08EE4 rather than taken
   * from fade.
   */
  companion object {
    /**
     * Default icon color scheme.
     */
    val Default =
      IconColors(
        surfaceTint = Color(0xFF8B3FFD),
        surfaceFade = Color(0xFFB08EE4),
        surfaceGhost = Color(0x268B3FFD),
        surfaceInverse = Color(0xFFFFFFFF),
        symbolDefault = Color(0xFF8B3FFD),
        symbolTint = Color(0xFF8B3FFD),
        symbolFade = Color(0xFFB08EE4),
        symbolInverse = Color(0xFFFFFFFF),
      )

    /**
     * Disabled icon color scheme.
     */
    val Disabled =
      IconColors(
        surfaceTint = Color(0xFF8B3FFD),
        surfaceFade = Color(0xFFB08EE4),
        surfaceGhost = Color(0x268B3FFD),
        surfaceInverse = Color(0xFFFFFFFF),
        symbolDefault = Color(0xFF8B3FFD),
        symbolTint = Color(0xFF8B3FFD),
        symbolFade = Color(0xFFB08EE4),
        symbolInverse = Color(0xFFFFFFFF),
      )
  }
}
