/*
 * Renders a one-line tag whose fill and text colour come from the current AppTheme according to
 * its type.
 */
package tags

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import ru.evtatia.sdk.guiCompose.views.tags.TagButtonType
import theme.AppTheme

/**
 * A short label on a rounded fill; dimmed to 30% when disabled.
 */
@Composable
fun TagButton(text: String, isEnabled: Boolean, type: TagButtonType, modifier: Modifier = Modifier) {
    val colors = AppTheme.colors
    // Tint is a solid tint fill with inverse text; Ghost is the faint tint fill with tint-coloured
    // text.
    val (fill, textColor) = when (type) {
        TagButtonType.Tint -> colors.theme.tint to colors.text.inverse
        TagButtonType.Ghost -> colors.theme.tintGhost to colors.theme.tint
    }
    // alpha comes before background, so disabling dims the fill too; padding comes after
    // background, so the fill covers the padding.
    Text(
        text = text,
        color = textColor,
        style = AppTheme.typography.caption,
        maxLines = 1,
        modifier = modifier
            .alpha(if (isEnabled) 1f else 0.3f)
            .background(fill, RoundedCornerShape(AppTheme.dimens.radius))
            .padding(horizontal = AppTheme.dimens.spacingSmall, vertical = AppTheme.dimens.spacingExtraSmall),
    )
}
