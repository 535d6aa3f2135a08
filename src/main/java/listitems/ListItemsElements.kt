package listitems

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import ru.evtatia.sdk.guiCompose.views.listItems.constructor.TextType
import ru.evtatia.sdk.guiCompose.views.tags.TagButtonType
import theme.AppTheme

/** The middle of a list item: one line of text, or a title over a subtitle. */
sealed class ContentElement {
    data class TextContent(val text: String, val type: TextType = TextType.Primary, val isEnabled: Boolean = true) :
        ContentElement()

    data class LargeContent(
        val title: String,
        val subtitle: String,
        val type: TextType = TextType.Primary,
        val isEnabled: Boolean = true,
        val multiline: Boolean = false,
    ) : ContentElement()
}

/** The left of a list item; an icon may carry a badge, drawn over its bottom-end corner. */
sealed class LeftElement {
    open fun painter(): Painter? = null

    data class Text(val text: String, val extra: String? = null) : LeftElement()

    data class Tag(val text: String, val type: TagButtonType) : LeftElement()

    data class Icon(val icon: Painter, val badge: Painter? = null) : LeftElement() {
        override fun painter(): Painter? = badge
    }
}

/** The right of a list item; an interactive element can be enabled on its own. */
sealed class RightElement {
    interface Interactive {
        val isEnabled: Boolean
    }

    data class Tag(val text: String, override val isEnabled: Boolean, val type: TagButtonType) :
        RightElement(), Interactive

    data class Icon(val painter: Painter, val tint: Color? = null, val secondaryPainter: Painter? = null) : RightElement()

    data object Action : RightElement()
}

/** Main text of an item, colored by [type] unless [color] is given. */
@Composable
internal fun PrimaryText(
    text: String,
    type: TextType,
    withEllipsis: Boolean,
    isEnabled: Boolean,
    modifier: Modifier = Modifier,
    color: Color? = null,
) = ItemText(
    text, modifier, AppTheme.typography.body, withEllipsis, isEnabled,
    color ?: when (type) {
        TextType.Primary -> AppTheme.colors.text.primary
        TextType.Tint -> AppTheme.colors.theme.tint
    },
)

/** Secondary text of an item, in the theme's secondary text color unless [color] is given. */
@Composable
internal fun SecondaryText(
    text: String,
    withEllipsis: Boolean,
    isEnabled: Boolean,
    modifier: Modifier = Modifier,
    color: Color? = null,
) = ItemText(text, modifier, AppTheme.typography.caption, withEllipsis, isEnabled, color ?: AppTheme.colors.text.secondary)

/** One line with an ellipsis when [withEllipsis]; 30% opacity when disabled. */
@Composable
private fun ItemText(text: String, modifier: Modifier, style: TextStyle, withEllipsis: Boolean, isEnabled: Boolean, color: Color) =
    Text(
        text = text,
        modifier = modifier.alpha(if (isEnabled) 1f else 0.3f),
        color = color,
        style = style,
        maxLines = if (withEllipsis) 1 else Int.MAX_VALUE,
        overflow = TextOverflow.Ellipsis,
    )

/** Title of a large item: one line with an ellipsis unless [multiline]. */
@Composable
internal fun ListItemTitle(
    title: String,
    modifier: Modifier,
    type: TextType,
    color: Color?,
    enabled: Boolean,
    multiline: Boolean,
) = PrimaryText(title, type, !multiline, enabled, modifier, color)

/** Subtitle of a large item: one line with an ellipsis unless [multiline]. */
@Composable
internal fun ListItemSubtitle(text: String, modifier: Modifier, color: Color?, enabled: Boolean, multiline: Boolean) =
    SecondaryText(text, !multiline, enabled, modifier, color)

/** A dot in the accent color at the top-end corner of the item's content. */
@Composable
internal fun BoxScope.SecondaryIndicator() {
    Box(
        Modifier
            .align(Alignment.TopEnd)
            .size(AppTheme.dimens.spacingSmall)
            .background(AppTheme.colors.accent.main, CircleShape),
    )
}
