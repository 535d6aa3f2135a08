/*
 * Checks that AppTheme takes TypeColors.dark in night mode and TypeColors.light otherwise, reading
 * the primary text color inside a composition hosted by ComposeHost.
 */
package theme

import androidx.compose.ui.graphics.Color
import listitems.ComposeHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AppThemeTest {
    private fun themedTextColor(): Color? {
        var color: Color? = null
        // color is set only if ComposeHost composes before it returns; otherwise null is returned
        // and the assert fails.
        ComposeHost { AppTheme { color = AppTheme.colors.text.primary } }
        return color
    }

    @Test
    @Config(qualifiers = "night")
    fun darkModeTakesTheAlternatePalette() = assertEquals(TypeColors.dark.primary, themedTextColor())

    @Test
    fun lightModeTakesTheDefaultPalette() = assertEquals(TypeColors.light.primary, themedTextColor())
}
