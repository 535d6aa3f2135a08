package theme

import androidx.compose.runtime.Immutable

/**
 * The light and the dark palette of a theme.
 */
@Immutable
data class ColorsPair(val light: AppColors, val dark: AppColors)
