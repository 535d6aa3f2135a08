/*
 * Renders a form text input built on BasicTextField: a one-line placeholder caption above, the
 * editable field with a label overlaid on it, a trailing action icon, an underline and a hint or
 * error caption below. The text is never stored here: edits and the clear action go out through
 * onTextChange and come back as text. Focus state lives in hasFocus, which only the field's focus
 * callback writes. On each recomposition, hasFocus, the raw text and the text after
 * visualTransformation decide which of the placeholder and label show and where. When the field
 * gains focus, the whole component is scrolled into view after a delay.
 */
package ru.evtatia.sdk.guiCompose.views.form

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import resources.Drawables
import ru.evtatia.sdk.guiCompose.theme.RippleType
import theme.AppTheme
import theme.ProvideRipple

/**
 * With isReadOnly the field can still take focus but not be edited, and the default clear icon
 * stays hidden. singleLine, maxLines, keyboardOptions, keyboardActions and visualTransformation go
 * straight to BasicTextField.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TextInputView(
    text: String,
    onTextChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    error: String? = null,
    hint: String? = null,
    trailingIcon: TrailingIcon? = null,
    enabled: Boolean = true,
    isReadOnly: Boolean = false,
    onFocusChanged: (Boolean) -> Unit = {},
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions(),
    singleLine: Boolean = false,
    maxLines: Int = Int.MAX_VALUE
) {
    // Attached to the root Column rather than the field, so bringIntoView reveals the underline
    // and bottom message too.
    val restoreRequester = remember { BringIntoViewRequester() }
    // Scope tied to this composition; a pending delayed scroll is cancelled if the view leaves
    // composition.
    val coroutineScope = rememberCoroutineScope()
    // Starts false and drives the placeholder position, the clear icon, the underline colour and
    // the underline thickness.
    val hasFocus = remember { mutableStateOf(false) }
    // Recomputed only when text or the transformation changes. If a transformation turns an empty
    // text into non-empty output, the field counts as filled.
    val transformedText = remember(text, visualTransformation) {
        visualTransformation.filter(AnnotatedString(text))
    }.text.text

    // placeholder floats above the field once it is focused or filled
    val showInputPlaceholderText = placeholder?.let {
        // Evaluates to false whenever placeholder is null.
        hasFocus.value || text.isNotEmpty() || transformedText.isNotEmpty()
    } ?: false

    // When placeholder is set, this is the exact complement of showInputPlaceholderText; for
    // example, unfocused with text "" and empty transformed output gives true, so the caption
    // above fades out and the placeholder appears inside the field.
    val showLabelAsPlaceholder = placeholder?.let {
        !hasFocus.value && text.isEmpty() && transformedText.isEmpty()
    } ?: false

    // text shown inside the empty field: the label, or the placeholder while it is not floating
    val showHintAsLabel = (text.isEmpty() && label != null) || showLabelAsPlaceholder

    Column(
        modifier = modifier
            .testTag("TextInputView.root")
            .bringIntoViewRequester(restoreRequester)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Bottom
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // Alpha hides the caption without removing its layout space, so the field below
                // does not jump when the caption fades in or out.
                val placeholderAlpha by animateFloatAsState(if (showInputPlaceholderText) 1f else 0f)
                Text(
                    text = placeholder ?: "",
                    modifier = Modifier.alpha(placeholderAlpha),
                    color = if (!error.isNullOrEmpty() && enabled) {
                        // Used only when error is non-empty and the view is enabled; a disabled
                        // view with an error falls back to the secondary colour.
                        AppTheme.colors.status.error
                    } else {
                        AppTheme.colors.text.secondary
                    },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTheme.typography.label
                )

                // Children are stacked, and the label is drawn after the field so it sits on top
                // of it.
                Box {
                    BasicTextField(
                        value = text,
                        onValueChange = onTextChange,
                        modifier = Modifier
                            .testTag("TextInputView.field")
                            .fillMaxWidth()
                            .onFocusChanged { focusState ->
                                hasFocus.value = focusState.isFocused
                                // hasFocus is updated first, then the caller is told; this
                                // callback runs only when focus actually changes.
                                onFocusChanged(focusState.isFocused)
                            }
                            .onFocusEvent { focusState ->
                                if (focusState.isFocused) {
                                    // onFocusEvent can fire without a focus change, so each
                                    // focused event starts its own delayed scroll.
                                    coroutineScope.launch {
                                        // short pause before scrolling the field into view
                                        delay(300)
                                        restoreRequester.bringIntoView()
                                    }
                                }
                            }
                            .padding(vertical = AppTheme.dimens.spacingSmall),
                        enabled = enabled,
                        readOnly = isReadOnly,
                        textStyle = AppTheme.typography.body.copy(
                            color = if (enabled) AppTheme.colors.text.primary else AppTheme.colors.text.secondary
                        ),
                        keyboardOptions = keyboardOptions,
                        keyboardActions = keyboardActions,
                        singleLine = singleLine,
                        maxLines = maxLines,
                        visualTransformation = visualTransformation,
                        cursorBrush = SolidColor(AppTheme.colors.accent.main)
                    )

                    // Label text view
                    this@Column.AnimatedVisibility(
                        visible = showHintAsLabel,
                        enter = fadeIn(animationSpec = spring(stiffness = 1500f)),
                        exit = fadeOut(animationSpec = spring(stiffness = 1500f))
                    ) {
                        // Example with both label and placeholder set: focused and empty shows the
                        // label here and the placeholder above; unfocused and empty shows the
                        // placeholder here while the caption above is hidden. The same vertical
                        // padding as the field keeps this text aligned with typed text.
                        Text(
                            text = if (showLabelAsPlaceholder) placeholder ?: "" else label ?: "",
                            modifier = Modifier.padding(vertical = AppTheme.dimens.spacingSmall),
                            color = AppTheme.colors.text.secondary,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = AppTheme.typography.body
                        )
                    }
                }
            }

            // This slot of iconSize is reserved whether or not an icon is drawn, so the field's
            // width stays the same as the icon comes and goes.
            Box(
                modifier = Modifier
                    .padding(start = AppTheme.dimens.spacingMedium, bottom = AppTheme.dimens.spacingSmall)
                    .size(AppTheme.dimens.iconSize)
            ) {
                // When disabled, no icon is drawn but the empty slot keeps its space.
                if (enabled) {
                    // by default the clear action is shown while the focused field holds text
                    val showAction = trailingIcon?.isVisible?.invoke()
                        ?: (text.isNotEmpty() && hasFocus.value && !isReadOnly)
                    // A non-null isVisible replaces the default rule completely, so it can show
                    // the icon even when read-only or empty.
                    if (showAction) {
                        ProvideRipple(RippleType.Colored) {
                            // Falls back to the clear drawable when the trailing icon supplies no
                            // painter.
                            val painter = trailingIcon?.painter ?: painterResource(Drawables.clear)
                            val interactionSource = remember { MutableInteractionSource() }
                            Icon(
                                painter = painter,
                                contentDescription = null,
                                modifier = Modifier
                                    .testTag("TextInputView.action")
                                    .clickable(
                                        interactionSource = interactionSource,
                                        indication = ripple(bounded = false),
                                        enabled = enabled,
                                        onClick = {
                                            val onClick = trailingIcon?.onClick
                                            if (onClick != null) {
                                                // A custom onClick replaces clearing entirely.
                                                onClick()
                                            } else {
                                                // Only asks the caller for an empty value; the field
                                                // empties once the caller passes "" back as text.
                                                onTextChange("")
                                            }
                                        }
                                    ),
                                tint = AppTheme.colors.accent.main
                            )
                        }
                    }
                }
            }
        }

        // Bottom line indicator
        Box(
            modifier = Modifier
                .height(2.dp),
            contentAlignment = Alignment.Center
        ) {
            // Checks run in order: disabled wins over error, and error wins over focus, so a
            // disabled field with an error still gets the neutral colour.
            val lineColor = when {
                !enabled -> AppTheme.colors.status.neutral
                !error.isNullOrEmpty() -> AppTheme.colors.status.error
                hasFocus.value -> AppTheme.colors.accent.main
                else -> AppTheme.colors.status.neutral
            }
            // The line is 2dp while focused and 1dp otherwise, centred in a fixed 2dp box, so the
            // component's height does not change.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(if (hasFocus.value) 2.dp else 1.dp)
                    .background(lineColor)
            )
        }

        // Bottom message (hint / error)
        BottomMessage(
            error = error,
            hint = hint,
            enabled = enabled
        )
    }
}

/**
 * Shows at most one caption, and error takes priority over hint.
 */
@Composable
private fun BottomMessage(
    error: String?,
    hint: String?,
    enabled: Boolean
) {
    // This checks for null only, so an empty error still takes the place of the hint and shows an
    // empty caption, while the underline and placeholder, which check isNullOrEmpty, keep their
    // normal colours.
    if (error != null) {
        // When disabled, the text becomes empty but the Text stays, so the vertical space it takes
        // does not change.
        Text(
            text = if (enabled) error else "",
            modifier = Modifier
                .testTag("TextInputView.error")
                .padding(top = AppTheme.dimens.spacingSmall),
            color = AppTheme.colors.status.error,
            style = AppTheme.typography.caption
        )
    } else if (hint != null) {
        // Reached only when error is null; blanked when disabled in the same way as the error.
        Text(
            text = if (enabled) hint else "",
            modifier = Modifier.padding(top = AppTheme.dimens.spacingSmall),
            color = AppTheme.colors.text.secondary,
            style = AppTheme.typography.caption
        )
    }
}
