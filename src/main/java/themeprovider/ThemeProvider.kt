package themeprovider

import androidx.compose.runtime.Composable
import ru.evtatia.sdk.guiCompose.theme.style.ComposeStyle
import theme.AppTheme
import theme.YooColors

/** The SDK theme in the host's style: dark or light palette, the system's choice when none is given. */
@Composable
fun ThemeProvider(style: ComposeStyle?, content: @Composable () -> Unit) = when (style) {
    null -> AppTheme(content = content)
    else -> AppTheme(if (style.dark) YooColors.Alternate else YooColors.Default, content)
}
