/*
 * Draws a list item's trailing slot: RightElement.View picks, by subtype, a tag button, an icon
 * with an optional corner badge, or a theme action icon, and passes the caller's modifier and the
 * row's enabled flag to each. Sizes and tints come from AppTheme.
 */
package listitems

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import modifiers.badgeMask
import res.R
import ru.evtatia.sdk.guiCompose.views.tags.TagButtonType
import tags.TagButton
import theme.AppTheme
import theme.BadgeMaskStyle

private val ColorWhite: Color = Color(0xFFFFFFFF)
private val ColorAccent: Color = Color(0xFF7C51FE)
private val ColorSecondary: Color = Color(0xFF72C6FF)

@Composable
private fun TagRightElement(
    text: String,
    modifier: Modifier,
    enabled: Boolean,
    type: TagButtonType,
) = Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
    TagButton(
        text = text,
        isEnabled = enabled,
        type = type,
    )
}

/**
 * Disabled icons fade to 30% opacity through alpha on the whole Box, so the main icon and the
 * badge dim together.
 */
@Composable
private fun IconRightElement(
    painter: Painter,
    tint: Color?,
    modifier: Modifier,
    secondaryPainter: Painter?,
    enabled: Boolean,
) = Box(
    modifier = modifier
        .size(AppTheme.dimens.iconSize)
        .alpha(if (enabled) 1.0f else 0.3f),
    contentAlignment = Alignment.Center,
) {
    // badgeMask is applied with BadgeMaskStyle only when a badge painter exists; a null tint falls
    // back to the theme's primary icon tint.
    Icon(
        painter = painter,
        contentDescription = null,
        modifier = Modifier
            .fillMaxHeight()
            .badgeMask(secondaryPainter != null, BadgeMaskStyle),
        tint = tint ?: AppTheme.colors.icon.primary
            .tint,
    )
    // Because the badge is drawn after the main icon, it sits above it in the Box; it is sized to
    // badgeSize, pinned to the top-end corner and clipped to a circle.
    if (secondaryPainter != null) {
        Icon(
            painter = secondaryPainter,
            contentDescription = null,
            modifier = Modifier
                .size(AppTheme.dimens.badgeSize)
                .align(Alignment.TopEnd)
                .clip(CircleShape),
            tint = AppTheme.colors.badge
                .tint,
        )
    }
}

@Composable
private fun ActionRightElement(
    modifier: Modifier,
    enabled: Boolean,
) {
    // A disabled action emits nothing, so the slot takes no space instead of showing a dimmed
    // icon.
    if (enabled) {
        Box(
            modifier = modifier
                .size(AppTheme.dimens.actionSize),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_action),
                contentDescription = null,
                tint = AppTheme.colors.icon.primary.tint,
            )
        }
    }
}

@Composable
internal fun RightElement.View(
    modifier: Modifier,
    enabled: Boolean,
) {
    // A tag is enabled only when both the row flag and its own isEnabled are true, so row true
    // with isEnabled false gives a disabled tag; icons and actions use the row flag alone.
    when (this) {
        is RightElement.Tag -> TagRightElement(
            text = text,
            modifier = modifier,
            enabled = enabled && isEnabled,
            type = type,
        )

        is RightElement.Icon -> IconRightElement(
            painter = painter,
            tint = tint,
            modifier = modifier,
            secondaryPainter = secondaryPainter,
            enabled = enabled,
        )

        is RightElement.Action -> ActionRightElement(
            modifier = modifier,
            enabled = enabled,
        )
    }
}
