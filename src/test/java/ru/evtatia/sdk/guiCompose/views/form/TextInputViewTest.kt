/*
 * Tests the TextInputView composable inside ComposeHost, finding its parts by the test tags
 * "TextInputView.field", "TextInputView.action" and "TextInputView.error". The first test keeps
 * the text in remembered state, as a caller would, so the clear action both reports the change and
 * recomposes. The others check how error, hint and enabled interact, and how a TrailingIcon
 * replaces the default action.
 */
package ru.evtatia.sdk.guiCompose.views.form

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import listitems.ComposeHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextInputViewTest {
    @Test
    fun focusedFieldWithTextClearsThroughItsAction() {
        val changes = mutableListOf<String>()
        val host = ComposeHost {
            // Remembered state makes onTextChange update what the field shows, as it would in a
            // real screen.
            var text by remember { mutableStateOf("abc") }
            TextInputView(text = text, onTextChange = { changes += it; text = it }, label = "Email", hint = "Your mail")
        }
        assertTrue(host.texts().contains("Your mail"))
        // With text present but no focus, the action is not composed at all.
        assertNull(host.tagged("TextInputView.action"))
        // The RequestFocus semantics action gives the field focus without a touch.
        host.perform("TextInputView.field", SemanticsActions.RequestFocus)
        host.click("TextInputView.action")
        // Clearing calls onTextChange exactly once, with an empty string.
        assertEquals(listOf(""), changes)
        assertTrue(host.texts().contains("Email"))
    }

    @Test
    fun errorReplacesHintAndIsBlankWhenDisabled() {
        // When an error is given, it is shown in place of the hint.
        val host = ComposeHost { TextInputView(text = "", onTextChange = {}, error = "Wrong", hint = "Hint") }
        assertTrue(host.texts().contains("Wrong"))
        assertFalse(host.texts().contains("Hint"))
        val disabled = ComposeHost { TextInputView(text = "", onTextChange = {}, error = "Wrong", enabled = false) }
        // A disabled field keeps the tagged error node but shows none of its text.
        assertNotNull(disabled.tagged("TextInputView.error"))
        assertFalse(disabled.texts().contains("Wrong"))
    }

    @Test
    fun trailingIconVisibilityAndClickOverrideTheDefaults() {
        var clicked = 0
        val changes = mutableListOf<String>()
        val host = ComposeHost {
            // isVisible returning true shows the action even on an empty, unfocused field, and
            // onClick replaces the default clear, so clicked becomes 1 and onTextChange is never
            // called.
            TextInputView(text = "", onTextChange = { changes += it }, trailingIcon = TrailingIcon(isVisible = { true }, onClick = { clicked++ }))
        }
        host.click("TextInputView.action")
        assertEquals(1, clicked)
        assertTrue(changes.isEmpty())
    }
}
