/*
 * Draws a one-row bar in Compose with a back control, a title that fills the middle and an
 * optional action icon at the end. Colors left as Unspecified fall back through takeOrElse: the
 * content color falls back to the one already provided, and the background to transparent.
 */
package appbar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.R

/** A bar with a back button ([onClick]), the title and an optional action. */
@Composable
@JvmName("TopAppBar")
fun TopAppBar(
    title: String,
    modifier: Modifier = Modifier,
    navigationIcon: Painter? = null,
    actionIcon: Painter? = null,
    onClick: () -> Unit,
    onActionClick: (() -> Unit)? = null,
    backgroundColor: Color = Color.Unspecified,
    contentColor: Color = Color.Unspecified,
    elevated: Boolean = false,
) {
    // Icon and Text read LocalContentColor, so providing it here tints every child at once.
    CompositionLocalProvider(LocalContentColor provides contentColor.takeOrElse { LocalContentColor.current }) {
        Row(modifier.fillMaxWidth().background(backgroundColor.takeOrElse { Color.Transparent }), verticalAlignment = Alignment.CenterVertically) {
            // With no icon, the back control becomes a text button with the same string, so it
            // still has a label.
            if (navigationIcon != null) {
                IconButton(onClick = onClick) { Icon(navigationIcon, stringResource(R.string.auth_back)) }
            } else {
                TextButton(onClick = onClick) { Text(stringResource(R.string.auth_back)) }
            }
            // Weight 1f gives the title all the space the buttons leave, which pushes the action
            // to the end.
            Text(title, Modifier.weight(1f))
            // The action needs both an icon and a handler; if either is null, the action is not
            // drawn.
            if (actionIcon != null && onActionClick != null) IconButton(onClick = onActionClick) { Icon(actionIcon, null) }
        }
    }
}

private inline fun Color.takeOrElse(block: () -> Color) = if (this != Color.Unspecified) this else block()
