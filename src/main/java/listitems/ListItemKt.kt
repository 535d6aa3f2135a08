/*
 * Renders a configurable list row in Compose. ListItem builds the outer clickable Row with an
 * optional rounded background, an optional left element with a badge image, and a content Box,
 * then hands the content and right element to Content. Content records its own height and uses
 * half of it, in dp, as the width cap for the right element. That cap is only known after the
 * first layout, so the row composes again. Large content with an interactive right element goes
 * through LargeTextContent; any other case puts the content view beside a top-aligned right
 * element. When disabled, content is drawn at 0.3 alpha and neither click handler fires.
 */
package listitems

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import ru.evtatia.sdk.guiCompose.theme.RippleType

import theme.AppTheme
import theme.ProvideRipple

/**
 * Элемент списка с возможностью гибкой настройки содержимого.
 *
 * @param contentElement Основное содержимое.
 * @param modifier [Modifier] для ListItem.
 * @param leftElement Опциональный элемент слева.
 * @param rightElement Опциональный элемент справа.
 * @param enabled Доступность компонента и его дочерних элементов. Если false, элемент будет недоступен
 * для взаимодействия.
 * @param secondary Отображение дополнительного индикатора поверх содержимого.
 * @param hasBackground Отображение фона элемента со скруглёнными углами.
 * @param cornerRadius Радиус скругления фона. По умолчанию берётся из темы.
 * @param onClick Callback, который вызывается при нажатии.
 * @param onRightClick Callback, который вызывается при нажатии на правый элемент.
 */
@Composable
fun ListItem(
    contentElement: ContentElement,
    modifier: Modifier = Modifier,
    leftElement: LeftElement? = null,
    rightElement: RightElement? = null,
    enabled: Boolean = true,
    secondary: Boolean = false,
    hasBackground: Boolean = false,
    cornerRadius: Dp? = null,
    onClick: (() -> Unit)? = null,
    onRightClick: (() -> Unit)? = null,
) {
    // The same is-check drives the minimum height, the left element's vertical padding and
    // Content's layout choice, so all of them switch together.
    val isLargeSize = contentElement is ContentElement.LargeContent

    // Without a background the row is transparent and rectangular, and cornerRadius is ignored; a
    // null cornerRadius falls back to the theme radius.
    val backgroundColor = if (hasBackground) AppTheme.colors.background.primary else Color.Transparent
    val backgroundShape =
        if (hasBackground) {
            RoundedCornerShape(cornerRadius ?: AppTheme.dimens.radius)
        } else {
            RectangleShape
        }

    // The whole row is composed inside the Colored ripple provider, so the ripple() indication
    // below is created within it.
    RippleType.Colored.ProvideRipple {
        // Modifier order matters. clickable comes before background and padding, so the click and
        // ripple area covers the full row including the start padding. It is enabled only when the
        // item is enabled and onClick is non-null; otherwise taps do nothing.
        Row(
            modifier =
                modifier
                    .testTag("ListItem.root")
                    .fillMaxWidth()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = ripple(),
                        enabled = enabled && onClick != null,
                        onClick = { onClick?.invoke() },
                    ).background(
                        color = backgroundColor,
                        shape = backgroundShape,
                    ).padding(start = AppTheme.dimens.spacingMedium)
                    .heightIn(
                        min =
                            when {
                                // The large minimum height applies only to LargeContent; every
                                // other content type uses listItemMinHeight.
                                isLargeSize -> AppTheme.dimens.listItemMinHeightLarge
                                else -> AppTheme.dimens.listItemMinHeight
                            },
                    ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The left element is pinned to the top of the row rather than centred. Its top and
            // bottom padding grows from spacingSmall to spacingMedium for large content.
            leftElement?.let {
                Box(
                    modifier =
                        Modifier
                            .padding(
                                top = if (isLargeSize) AppTheme.dimens.spacingMedium else AppTheme.dimens.spacingSmall,
                                end = AppTheme.dimens.spacingMedium,
                                bottom = if (isLargeSize) AppTheme.dimens.spacingMedium else AppTheme.dimens.spacingSmall,
                            ).align(Alignment.Top),
                ) {
                    // The left view is drawn first, so the optional painter is layered over its
                    // bottom-end corner as a circular badge. requiredSize keeps the badge at
                    // badgeSize even if the Box is smaller.
                    it.View(enabled)
                    it.painter()?.let { painter ->
                        Image(
                            painter = painter,
                            contentDescription = null,
                            modifier =
                                Modifier
                                    .clip(CircleShape)
                                    .requiredSize(AppTheme.dimens.badgeSize)
                                    .align(Alignment.BottomEnd),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
            }

            // The content Box fills the width left after the left element and repeats the minimum
            // height. This lets Content, aligned to Center, sit vertically centred in at least
            // that height.
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .heightIn(
                            min =
                                when {
                                    isLargeSize -> AppTheme.dimens.listItemMinHeightLarge
                                    else -> AppTheme.dimens.listItemMinHeight
                                },
                        ),
            ) {
                // Content is given the whole Box as BoxScope, so it can align itself inside the
                // Box.
                Content(
                    contentElement = contentElement,
                    rightElement = rightElement,
                    enabled = enabled,
                    hasBackground = hasBackground,
                    onRightClick = onRightClick,
                )
                // The indicator is emitted after Content, so it is drawn on top of it within the
                // same Box.
                if (secondary) {
                    SecondaryIndicator()
                }
            }
        }
    }
}

/**
 * Lays out the content element and the optional right element, and limits the right element's
 * width by the measured row height.
 */
@Composable
private fun BoxScope.Content(
    contentElement: ContentElement,
    rightElement: RightElement? = null,
    enabled: Boolean,
    hasBackground: Boolean = false,
    onRightClick: (() -> Unit)? = null,
) {
    val isLargeSize = contentElement is ContentElement.LargeContent

    // Starts at Float.MAX_VALUE, so on the first pass the right element has no effective width
    // limit. After layout the state write triggers recomposition with the real cap.
    var maxHeight by remember { mutableFloatStateOf(Float.MAX_VALUE) }
    val density = LocalDensity.current.density
    Row(
        modifier =
            Modifier
                .padding(
                    top = if (isLargeSize) AppTheme.dimens.spacingMedium else 0.dp,
                    end = AppTheme.dimens.spacingMedium,
                    bottom = if (isLargeSize) AppTheme.dimens.spacingMedium else 0.dp,
                ).fillMaxWidth()
                // Half of the row height in dp limits the width of the right element.
                .onGloballyPositioned {
                    // Pixels are turned into dp by dividing by density. For example, a reported
                    // height of 112 px at density 2 gives 112 × 0.5 / 2 = 28 dp. The size seen
                    // here is measured inside the padding applied earlier in the chain.
                    maxHeight = it.size.height * 0.5F / density
                }.align(Alignment.Center),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only large content paired with an Interactive right element uses the title-row layout.
        // The cast below holds because isLargeSize came from the same is-check.
        when {
            isLargeSize &&
                rightElement is RightElement.Interactive -> {
                // The width cap and start spacing are passed down as a modifier, and
                // LargeTextContent applies them to the right element.
                LargeTextContent(
                    contentElement = contentElement as ContentElement.LargeContent,
                    rightElement = rightElement,
                    modifier =
                        Modifier
                            .widthIn(max = Dp(maxHeight))
                            .padding(start = AppTheme.dimens.spacingSmall),
                    enabled = enabled,
                    hasBackground = hasBackground,
                    onRightClick = onRightClick,
                )
            }

            else -> {
                // weight(1F) makes the content take whatever width the right element leaves. Only
                // the content gets the 0.3 alpha here; the right element receives enabled and
                // handles its own look.
                contentElement.View(
                    Modifier
                        .weight(1F)
                        .alpha(if (enabled) 1F else 0.3F),
                )
                if (rightElement != null) {
                    // A right click is wired only when a callback exists, the item is enabled, and
                    // an Interactive right element reports isEnabled. Non-Interactive right
                    // elements count as enabled. No ripple indication is shown for this click.
                    val clickModifier =
                        if (onRightClick != null && enabled) {
                            if (
                                when (rightElement) {
                                    is RightElement.Interactive -> rightElement.isEnabled
                                    else -> true
                                }
                            ) {
                                Modifier.clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                    onClick = { onRightClick() },
                                )
                            } else {
                                Modifier
                            }
                        } else {
                            Modifier
                        }
                    // clickModifier is applied before the width cap and padding, so the tappable
                    // area includes the start padding.
                    rightElement.View(
                        Modifier
                            .then(clickModifier)
                            .widthIn(max = Dp(maxHeight))
                            .padding(start = AppTheme.dimens.spacingSmall)
                            .align(Alignment.Top)
                            .testTag("ListItem.rightElement"),
                        enabled,
                    )
                }
            }
        }
    }
}

/**
 * Places the title and right element in one row with the subtitle below, all inside a weighted
 * column.
 */
@Composable
private fun RowScope.LargeTextContent(
    contentElement: ContentElement.LargeContent,
    rightElement: RightElement?,
    modifier: Modifier,
    enabled: Boolean,
    hasBackground: Boolean = false,
    onRightClick: (() -> Unit)? = null,
) {
    // The alpha applies to the whole column, so in this layout a disabled right element is dimmed
    // together with the text.
    Column(
        modifier =
            Modifier
                .weight(1F)
                .alpha(if (enabled) 1F else 0.3F),
        verticalArrangement = Arrangement.spacedBy(AppTheme.dimens.spacingExtraSmall),
    ) {
        Row {
            // The title takes the row width left by the right element. It uses the secondary text
            // colour only when the item has a background; otherwise null is passed.
            ListItemTitle(
                contentElement.title,
                Modifier.weight(1F),
                contentElement.type,
                if (hasBackground) AppTheme.colors.text.secondary else null,
                true,
                contentElement.multiline,
            )

            if (rightElement != null) {
                // Uses the same rule as Content: the callback must be present, the item enabled,
                // and an Interactive right element enabled.
                val clickModifier =
                    if (onRightClick != null && enabled) {
                        if (
                            when (rightElement) {
                                is RightElement.Interactive -> rightElement.isEnabled
                                else -> true
                            }
                        ) {
                            Modifier.clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = { onRightClick() },
                            )
                        } else {
                            Modifier
                        }
                    } else {
                        Modifier
                    }
                // The caller's modifier, carrying the width cap and start padding, is extended
                // here rather than starting from a fresh Modifier.
                rightElement.View(
                    modifier
                        .then(clickModifier)
                        .testTag("ListItem.rightElement"),
                    enabled,
                )
            }
        }

        // The subtitle always gets enabled = true; disabled dimming comes only from the column
        // alpha above.
        ListItemSubtitle(
            text = contentElement.subtitle,
            modifier = Modifier.fillMaxWidth(),
            color = if (hasBackground) AppTheme.colors.text.secondary else null,
            enabled = true,
            multiline = contentElement.multiline,
        )
    }
}
