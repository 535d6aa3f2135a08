/*
 * Builds a large Compose list row from three slots: an optional left element, a required content
 * element and an optional right element, with an optional divider under the row. The sealed
 * classes describe what each slot holds. ListItem turns them into composables through when
 * branches, and LeftElement.View draws the left slot. The enabled flag reaches every text and the
 * left slot, and sizes and colors come from AppTheme.
 */
package ru.evtatia.sdk.guiCompose.views.listItems.constructor

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import listitems.PrimaryText
import listitems.SecondaryText
import theme.AppTheme

/** The middle of a detail item: a title over a subtitle. */
sealed class ContentElement {
    /**
     * This is the only variant, so the when over contentElement needs no else; a new variant needs
     * a branch there.
     */
    data class Large(val title: String, val subtitle: String) : ContentElement()
}

/** The left of a detail item: an image, a tinted vector or a short value. */
sealed class LeftElement {
    /**
     * Image clips to a rounded square with spacingSmall corners, while ImageRound clips to a
     * circle; both crop to fill the 40dp box.
     */
    data class Image(val painter: Painter) : LeftElement()
    data class ImageRound(val painter: Painter) : LeftElement()
    /**
     * The three vector kinds differ only in tint: the primary icon color, the theme's fade tint,
     * or the theme tint.
     */
    data class Vector(val painter: Painter) : LeftElement()
    data class VectorFade(val painter: Painter) : LeftElement()
    data class VectorPrimary(val painter: Painter) : LeftElement()
    /**
     * The value kinds draw text instead of an icon; ValueFade uses the secondary text color, and
     * ValuePrimary uses the Tint text type.
     */
    data class Value(val value: String) : LeftElement()
    data class ValueFade(val value: String) : LeftElement()
    data class ValuePrimary(val value: String) : LeftElement()
}

/** The right of a detail item: a value over a subvalue, aligned to the end. */
sealed class RightElement {
    /**
     * Sits in an end-aligned column after the weighted content, so it keeps its natural width at
     * the row's end.
     */
    data class Detail(val value: String, val subvalue: String) : RightElement()
}

/**
 * A large list item built from its parts, with an inset divider under it when [hasDivider]. A
 * disabled item takes no clicks and its texts drop to 30% opacity.
 */
@Composable
fun ListItem(
    contentElement: ContentElement,
    modifier: Modifier = Modifier,
    leftElement: LeftElement? = null,
    rightElement: RightElement? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    onClick: () -> Unit = {},
) {
    val dimens = AppTheme.dimens
    // The clickable wraps the whole column, divider included; with enabled false it takes no
    // clicks.
    Column(modifier.fillMaxWidth().clickable(enabled = enabled, onClick = onClick)) {
        // The row is at least listItemMinHeightLarge tall and grows with its text. spacedBy puts
        // spacingMedium only between the slots that are present, so a missing left or right
        // element leaves no gap.
        Row(
            modifier = Modifier
                .heightIn(min = dimens.listItemMinHeightLarge)
                .padding(horizontal = dimens.spacingMedium, vertical = dimens.spacingSmall),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(dimens.spacingMedium),
        ) {
            leftElement?.View(enabled)
            // weight(1f) gives the content column all the width left over by the other slots,
            // which pushes the right slot to the end.
            when (contentElement) {
                is ContentElement.Large -> Column(Modifier.weight(1f)) {
                    PrimaryText(contentElement.title, TextType.Primary, true, enabled)
                    SecondaryText(contentElement.subtitle, true, enabled)
                }
            }
            when (rightElement) {
                is RightElement.Detail -> Column(horizontalAlignment = Alignment.End) {
                    PrimaryText(rightElement.value, TextType.Primary, true, enabled)
                    SecondaryText(rightElement.subvalue, true, enabled)
                }
                // The subject is nullable, so this branch is needed for the when to cover every
                // case.
                null -> Unit
            }
        }
        // The divider's start inset equals the row's horizontal padding, and its test tag lets UI
        // tests find it.
        if (hasDivider) {
            Divider(
                modifier = Modifier.padding(start = dimens.spacingMedium).testTag("ListItem.divider"),
                color = AppTheme.colors.lineColors.dividerColor,
                thickness = dimens.dividerThickness,
            )
        }
    }
}

/**
 * The 40dp size and the 0.3 alpha for a disabled row apply only to the image and icon branches.
 * The value branches ignore that modifier and pass enabled to PrimaryText instead.
 */
@Composable
private fun LeftElement.View(enabled: Boolean) {
    val colors = AppTheme.colors
    val size = Modifier.size(40.dp).alpha(if (enabled) 1f else 0.3f)
    // The when must cover all eight subclasses, so a new LeftElement needs a branch here.
    when (this) {
        is LeftElement.Image ->
            Image(painter, null, size.clip(RoundedCornerShape(AppTheme.dimens.spacingSmall)), contentScale = ContentScale.Crop)
        is LeftElement.ImageRound -> Image(painter, null, size.clip(CircleShape), contentScale = ContentScale.Crop)
        is LeftElement.Vector -> Icon(painter, null, size, tint = colors.icon.primary.tint)
        is LeftElement.VectorFade -> Icon(painter, null, size, tint = colors.theme.tintFade)
        is LeftElement.VectorPrimary -> Icon(painter, null, size, tint = colors.theme.tint)
        is LeftElement.Value -> PrimaryText(value, TextType.Primary, true, enabled)
        is LeftElement.ValueFade -> PrimaryText(value, TextType.Primary, true, enabled, color = colors.text.secondary)
        is LeftElement.ValuePrimary -> PrimaryText(value, TextType.Tint, true, enabled)
    }
}
