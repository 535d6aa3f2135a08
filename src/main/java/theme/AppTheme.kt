/*
 * Defines the Compose design system: role-named colors taken from a YooColors palette, dimensions
 * and typography, each held in a static CompositionLocal that the AppTheme object reads. The
 * AppTheme function provides only colors, so dimens and typography always come from their
 * defaults.
 */
package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The colors the views read, by role, taken from a [YooColors] palette.
 */
@Immutable
class ThemeColors(palette: YooColors) {
    /**
     * Roles share palette values: accent.main equals theme.tint, and status.neutral equals
     * lineColors.dividerColor, both the background divider.
     */
    val theme: PanelMetrics = palette.theme
    val background: Background = palette.background
    val text: TypeColors = palette.type
    val status = Status(error = palette.type.alert, neutral = palette.background.divider)
    val accent = Accent(main = palette.theme.tint)
    val icon = Icon(primary = Tint(palette.theme.icons.symbolDefault))
    val badge = Tint(palette.theme.icons.symbolInverse)
    val lineColors = LineColors(dividerColor = palette.background.divider)

    class Status(val error: Color, val neutral: Color)
    class Accent(val main: Color)
    class Icon(val primary: Tint)
    class Tint(val tint: Color)
    class LineColors(val dividerColor: Color)
}

/**
 * Sizes and spacings of the design system.
 */
@Immutable
class Dimens(
    val radius: Dp = 12.dp,
    val spacingExtraSmall: Dp = 4.dp,
    val spacingSmall: Dp = 8.dp,
    val spacingMedium: Dp = 16.dp,
    val contentSpacing: Dp = 2.dp,
    val listItemMinHeight: Dp = 56.dp,
    val listItemMinHeightLarge: Dp = 72.dp,
    val badgeSize: Dp = 16.dp,
    val iconSize: Dp = 24.dp,
    val actionSize: Dp = 24.dp,
    val inner: Dp = 16.dp,
    val spaceM: Dp = 8.dp,
    val spaceL: Dp = 24.dp,
    val startPadding: Dp = 16.dp,
    val verticalPadding: Dp = 8.dp,
    val dividerThickness: Dp = 1.dp,
)

/**
 * Text styles of the design system.
 */
@Immutable
class Typography(
    val body: TextStyle = TextStyle(fontSize = 16.sp, lineHeight = 22.sp),
    val label: TextStyle = TextStyle(fontSize = 13.sp, lineHeight = 18.sp, fontWeight = FontWeight.Medium),
    val caption: TextStyle = TextStyle(fontSize = 13.sp, lineHeight = 18.sp),
)

/**
 * Static locals: a newly provided value recomposes everything below the provider rather than only
 * the readers; the factories give the values used where no provider is above.
 */
private val LocalThemeColors = staticCompositionLocalOf { ThemeColors(YooColors.Default) }
private val LocalDimens = staticCompositionLocalOf { Dimens() }
private val LocalTypography = staticCompositionLocalOf { Typography() }

/**
 * The theme's values for the composition below the nearest [AppTheme] call; the light palette
 * where there is none.
 */
object AppTheme {
    val colors: ThemeColors
        @Composable @ReadOnlyComposable get() = LocalThemeColors.current

    val dimens: Dimens
        @Composable @ReadOnlyComposable get() = LocalDimens.current

    val typography: Typography
        @Composable @ReadOnlyComposable get() = LocalTypography.current
}

/**
 * Gives [content] the [YooColors.Default] palette, or [YooColors.Alternate] in dark mode.
 */
@Composable
fun AppTheme(
    colors: YooColors = if (isSystemInDarkTheme()) YooColors.Alternate else YooColors.Default,
    content: @Composable () -> Unit,
) {
    // The dark-mode default is read during composition, so a system theme change recomposes with
    // the other palette, and ThemeColors is rebuilt from it.
    CompositionLocalProvider(LocalThemeColors provides ThemeColors(colors), content = content)
}
