/*
 * Sets the ripple color for a subtree from a ripple type, and offers the same call as an extension
 * on the type.
 */
package theme

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.RippleConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import ru.evtatia.sdk.guiCompose.theme.RippleType

/**
 * Ripples of [content] take the color that [type] names.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ProvideRipple(type: RippleType, content: @Composable () -> Unit) {
    // The when has no else branch, so it must cover every RippleType; Colored takes the theme's
    // main accent.
    val color = when (type) {
        RippleType.Colored -> AppTheme.colors.accent.main
    }
    CompositionLocalProvider(LocalRippleConfiguration provides RippleConfiguration(color = color), content = content)
}

/**
 * Without its own JVM name, this extension would compile to the same signature as
 * ProvideRipple(RippleType, content) above and clash with it.
 */
@JvmName("provideRippleOfType")
@Composable
fun RippleType.ProvideRipple(content: @Composable () -> Unit) = ProvideRipple(this, content)
