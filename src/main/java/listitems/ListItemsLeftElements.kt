/*
 * Draws a list item's leading slot: the LeftElement subtype picks LeftText with its extra, LeftTag
 * with its type, or LeftIcon, and whichever is drawn gets the row's enabled flag.
 */
package listitems

import androidx.compose.runtime.Composable
import elements.LeftIcon
import elements.LeftTag
import elements.LeftText

@Composable
internal fun LeftElement.View(
    enabled: Boolean,
    selected: Boolean = false,
) {
    when (this) {
        is LeftElement.Text -> LeftText(
            text = text,
            isEnabled = enabled,
            extra = extra,
        )

        is LeftElement.Tag -> LeftTag(
            text = text,
            isEnabled = enabled,
            type = type,
        )

        is LeftElement.Icon -> LeftIcon(
            painter = icon,
            isEnabled = enabled,
        )
    }
}
