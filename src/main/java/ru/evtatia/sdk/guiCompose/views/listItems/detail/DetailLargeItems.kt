/*
 * Builds list rows, each through one call to ListItem. Every row has a large two-line content
 * block made from title and subtitle, and may have a detail pair on the right. The eight functions
 * differ only in which LeftElement variant wraps their optional left input: a Painter for the
 * image and vector kinds, a String for the value kinds. Modifier, enabled, hasDivider and onClick
 * go to ListItem unchanged, so layout, disabled look and click handling are settled there. No
 * state is held here, and the element objects are rebuilt from the arguments every time a function
 * runs.
 */
package ru.evtatia.sdk.guiCompose.views.listItems.detail

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import ru.evtatia.sdk.guiCompose.views.listItems.constructor.ContentElement
import ru.evtatia.sdk.guiCompose.views.listItems.constructor.LeftElement
import ru.evtatia.sdk.guiCompose.views.listItems.constructor.ListItem
import ru.evtatia.sdk.guiCompose.views.listItems.constructor.RightElement

//region Image

@Composable
fun ItemImageDetailLargeView(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    value: String? = null,
    subvalue: String? = null,
    painter: Painter? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    onClick: () -> Unit = {}
) {
    // The right detail needs both strings. For example, value = "10" with subvalue = null gives
    // rightElement = null, so "10" is dropped as well. Both default to null, so a call with only
    // title and subtitle passes no right element. A null painter makes the let call return null,
    // so ListItem receives no left element rather than an empty image.
    ListItem(
        contentElement = ContentElement.Large(title, subtitle),
        modifier = modifier,
        leftElement = painter?.let { LeftElement.Image(it) },
        rightElement = if (value != null && subvalue != null) RightElement.Detail(value, subvalue) else null,
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick
    )
}
//endregion

//region ImageRound

@Composable
fun ItemImageRoundDetailLargeView(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    value: String? = null,
    subvalue: String? = null,
    painter: Painter? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    onClick: () -> Unit = {}
) {
    // This is the same as the Image row except the painter goes into LeftElement.ImageRound. The
    // detail rule is the same: one missing string hides both.
    ListItem(
        contentElement = ContentElement.Large(title, subtitle),
        modifier = modifier,
        leftElement = painter?.let { LeftElement.ImageRound(it) },
        rightElement = if (value != null && subvalue != null) RightElement.Detail(value, subvalue) else null,
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick
    )
}
//endregion

//region Vector

@Composable
fun ItemVectorDetailLargeView(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    value: String? = null,
    subvalue: String? = null,
    painter: Painter? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    onClick: () -> Unit = {}
) {
    // Here the painter goes into LeftElement.Vector. Any visual difference from the image variants
    // comes from how ListItem renders that element, not from this code.
    ListItem(
        contentElement = ContentElement.Large(title, subtitle),
        modifier = modifier,
        leftElement = painter?.let { LeftElement.Vector(it) },
        rightElement = if (value != null && subvalue != null) RightElement.Detail(value, subvalue) else null,
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick
    )
}
//endregion

//region VectorFade

@Composable
fun ItemVectorFadeDetailLargeView(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    value: String? = null,
    subvalue: String? = null,
    painter: Painter? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    onClick: () -> Unit = {}
) {
    // The painter goes into LeftElement.VectorFade. A null painter again means no left element,
    // while the title, subtitle and optional detail are built exactly as in the other rows.
    ListItem(
        contentElement = ContentElement.Large(title, subtitle),
        modifier = modifier,
        leftElement = painter?.let { LeftElement.VectorFade(it) },
        rightElement = if (value != null && subvalue != null) RightElement.Detail(value, subvalue) else null,
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick
    )
}
//endregion

//region VectorPrimary

@Composable
fun ItemVectorPrimaryDetailLargeView(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    value: String? = null,
    subvalue: String? = null,
    painter: Painter? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    onClick: () -> Unit = {}
) {
    // The painter goes into LeftElement.VectorPrimary. The other arguments pass through unchanged,
    // so enabled = false reaches ListItem as is.
    ListItem(
        contentElement = ContentElement.Large(title, subtitle),
        modifier = modifier,
        leftElement = painter?.let { LeftElement.VectorPrimary(it) },
        rightElement = if (value != null && subvalue != null) RightElement.Detail(value, subvalue) else null,
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick
    )
}
//endregion

//region Value

@Composable
fun ItemValueDetailLargeView(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    value: String? = null,
    subvalue: String? = null,
    leftValue: String? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    onClick: () -> Unit = {}
) {
    // The left input is text here, not a Painter. Only null suppresses it. An empty string is
    // still non-null, so it still creates LeftElement.Value.
    ListItem(
        contentElement = ContentElement.Large(title, subtitle),
        modifier = modifier,
        leftElement = leftValue?.let { LeftElement.Value(it) },
        rightElement = if (value != null && subvalue != null) RightElement.Detail(value, subvalue) else null,
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick
    )
}
//endregion

//region ValueFade

@Composable
fun ItemValueFadeDetailLargeView(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    value: String? = null,
    subvalue: String? = null,
    leftValue: String? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    onClick: () -> Unit = {}
) {
    // The leftValue text goes into LeftElement.ValueFade. The right detail still needs both value
    // and subvalue to be non-null.
    ListItem(
        contentElement = ContentElement.Large(title, subtitle),
        modifier = modifier,
        leftElement = leftValue?.let { LeftElement.ValueFade(it) },
        rightElement = if (value != null && subvalue != null) RightElement.Detail(value, subvalue) else null,
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick
    )
}
//endregion

//region ValuePrimary

@Composable
fun ItemValuePrimaryDetailLargeView(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    value: String? = null,
    subvalue: String? = null,
    leftValue: String? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    onClick: () -> Unit = {}
) {
    // The leftValue text goes into LeftElement.ValuePrimary. With leftValue, value and subvalue
    // all null, the row holds only the title and subtitle block.
    ListItem(
        contentElement = ContentElement.Large(title, subtitle),
        modifier = modifier,
        leftElement = leftValue?.let { LeftElement.ValuePrimary(it) },
        rightElement = if (value != null && subvalue != null) RightElement.Detail(value, subvalue) else null,
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick
    )
}
//endregion
