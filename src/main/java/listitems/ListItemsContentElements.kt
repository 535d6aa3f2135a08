/*
 * Renders the main content slot of a list item. ContentElement.View chooses by subtype between one
 * PrimaryText for TextContent and a title-over-subtitle pair for LargeContent, and it forwards the
 * caller's modifier, text type and enabled flag.
 */
package listitems

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ru.evtatia.sdk.guiCompose.views.listItems.constructor.TextType
import theme.AppTheme

@Composable
private fun DefaultContent(
    text: String,
    modifier: Modifier,
    type: TextType,
    isEnabled: Boolean
) = PrimaryText(
    text = text,
    type = type,
    withEllipsis = true,
    isEnabled = isEnabled,
    modifier = modifier
)

@Composable
private fun LargeContent(
    title: String,
    subtitle: String,
    modifier: Modifier,
    type: TextType,
    isEnabled: Boolean
) {
    // The modifier is set on the Column rather than on either text, so the caller sizes the pair
    // as one block; the texts are spaced by the theme's contentSpacing and aligned to the start.
    Column(
        verticalArrangement = Arrangement.spacedBy(AppTheme.dimens.contentSpacing),
        horizontalAlignment = Alignment.Start,
        modifier = modifier
    ) {
        PrimaryText(
            text = title,
            type = type,
            withEllipsis = true,
            isEnabled = isEnabled
        )

        // Only the title takes the TextType; the subtitle is styled by SecondaryText alone.
        SecondaryText(
            text = subtitle,
            withEllipsis = true,
            isEnabled = isEnabled
        )
    }
}

@Composable
internal fun ContentElement.View(modifier: Modifier) {
    when (this) {
        is ContentElement.TextContent -> DefaultContent(
            text = text,
            modifier = modifier,
            type = type,
            isEnabled = isEnabled
        )

        is ContentElement.LargeContent -> LargeContent(
            title = title,
            subtitle = subtitle,
            modifier = modifier,
            type = type,
            isEnabled = isEnabled
        )
    }
}
