package modifiers

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import theme.BadgeMaskStyle

/**
 * When [enabled], clears a circle at the top-end corner so that a badge drawn there stands apart
 * from the content by the style's gap.
 */
fun Modifier.badgeMask(enabled: Boolean, style: BadgeMaskStyle): Modifier =
    if (!enabled) {
        this
    } else {
        graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen).drawWithContent {
            drawContent()
            val badgeRadius = style.badgeSize.toPx() / 2
            drawCircle(
                color = Color.Black,
                radius = badgeRadius + style.gap.toPx(),
                center = Offset(size.width - badgeRadius, badgeRadius),
                blendMode = BlendMode.Clear,
            )
        }
    }
