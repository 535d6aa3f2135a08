/*
 * Holds the colors a button draws with. Any subset can be passed, because each parameter has a
 * default. The fade and ghost surface defaults are computed from whichever surfaceTint is given,
 * since a Kotlin default can read an earlier parameter. The companion offers two ready-made
 * schemes.
 */
package components

import androidx.compose.ui.graphics.Color
import theme.fade

/**
 * Button color configuration.
 */
data class ButtonColors(
  val surfaceTint: Color = Color.Black,
  val surfaceFade: Color = surfaceTint.fade,
  val surfaceGhost: Color = surfaceTint.copy(alpha = 0.15f),
  val surfaceInverse: Color = Color.White,
  val textAction: Color = Color.Black,
  val textInverse: Color = Color.White,
  val textLink: Color = Color.Black,
) {
  /**
   * These preset schemes are built once, when the companion is first used, and every caller shares
   * the same instances.
   */
  companion object {
    /**
     * Default button color scheme.
     */
    val Default =
      ButtonColors(
        surfaceTint = Color(0xFF8B3FFD),
        surfaceFade = Color(0xFFB08EE4),
        surfaceGhost = Color(0x268B3FFD),
        surfaceInverse = Color(0xFFFFFFFF),
        textAction = Color(0xFF8B3FFD),
        textInverse = Color(0xFFFFFFFF),
        textLink = Color(0xFF8B3FFD),
      )

    /**
     * Disabled button color scheme.
     */
    val Disabled =
      ButtonColors(
        surfaceTint = Color(0xFF8B3FFD),
        surfaceFade = Color(0xFFB08EE4),
        surfaceGhost = Color(0x268B3FFD),
        surfaceInverse = Color(0xFFFFFFFF),
        textAction = Color(0xFF8B3FFD),
        textInverse = Color(0xFFFFFFFF),
        textLink = Color(0xFF8B3FFD),
      )
  }
}
