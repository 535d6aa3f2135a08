package elements

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.painter.Painter
import ru.evtatia.sdk.guiCompose.views.tags.TagButtonType
import tags.TagButton
import theme.AppTheme

private fun Modifier.enabledAlpha(isEnabled: Boolean) = alpha(if (isEnabled) 1f else 0.3f)

/** A list item's left text, with an optional smaller line under it. */
@Composable
fun LeftText(text: String, isEnabled: Boolean, extra: String?) {
    Column(Modifier.enabledAlpha(isEnabled)) {
        Text(text, color = AppTheme.colors.text.primary, style = AppTheme.typography.body, maxLines = 1)
        if (extra != null) {
            Text(extra, color = AppTheme.colors.text.secondary, style = AppTheme.typography.caption, maxLines = 1)
        }
    }
}

/** A list item's left tag. */
@Composable
fun LeftTag(text: String, isEnabled: Boolean, type: TagButtonType) = TagButton(text, isEnabled, type)

/** A list item's left icon, in the theme's primary icon tint. */
@Composable
fun LeftIcon(painter: Painter, isEnabled: Boolean) {
    Icon(
        painter = painter,
        contentDescription = null,
        tint = AppTheme.colors.icon.primary.tint,
        modifier = Modifier.size(AppTheme.dimens.iconSize).enabledAlpha(isEnabled),
    )
}
