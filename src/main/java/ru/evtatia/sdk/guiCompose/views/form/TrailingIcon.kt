package ru.evtatia.sdk.guiCompose.views.form

import androidx.compose.ui.graphics.painter.Painter

/**
 * The action at a TextInputView's end. Each part left null keeps the field's default: the clear
 * icon, shown while the focused field holds text, which clears it.
 */
class TrailingIcon(
    val painter: Painter? = null,
    val isVisible: (() -> Boolean)? = null,
    val onClick: (() -> Unit)? = null,
)
