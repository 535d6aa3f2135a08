/*
 * Checks that ButtonColors and IconColors derive their fade and ghost colours from the tint. The
 * tint's fade must match the written-out surfaceFade within one 8-bit step per channel, and any
 * defaults left unset must follow the given tint.
 */
package components

import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import theme.fade

class ColorRulesTest {
    @Test
    fun fadeOfTheTintIsTheWrittenOutFade() {
        val fade = ButtonColors.Default.surfaceTint.fade
        assertEquals(ButtonColors.Default.surfaceFade.red, fade.red, 1f / 255)
        assertEquals(ButtonColors.Default.surfaceFade.green, fade.green, 1f / 255)
        assertEquals(ButtonColors.Default.surfaceFade.blue, fade.blue, 1f / 255)
    }

    @Test
    fun derivedDefaultsFollowTheTint() {
        val tint = Color(0xFF1E6FD9)
        val buttons = ButtonColors(surfaceTint = tint)
        assertEquals(tint.fade, buttons.surfaceFade)
        // The ghost colour is the tint at 15% alpha.
        assertEquals(tint.copy(alpha = 0.15f), buttons.surfaceGhost)
        val icons = IconColors(symbolTint = tint)
        assertEquals(tint.fade, icons.symbolFade)
        assertEquals(Color.Black.fade, icons.surfaceFade)
    }
}
