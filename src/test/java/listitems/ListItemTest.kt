/*
 * Renders ListItem through ComposeHost and checks its semantics. It covers the texts each element
 * shows, the clicks that reach the row and the right element through the tags ListItem.root and
 * ListItem.rightElement, and when those tags lose their click.
 */
package listitems

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.evtatia.sdk.guiCompose.views.tags.TagButtonType

@RunWith(RobolectricTestRunner::class)
class ListItemTest {
    @Test
    fun largeItemShowsItsTextsAndTagAndTakesClicks() {
        var clicks = 0
        var rightClicks = 0
        val host = ComposeHost {
            ListItem(
                contentElement = ContentElement.LargeContent("Title", "Subtitle"),
                leftElement = LeftElement.Text("L", extra = "x"),
                rightElement = RightElement.Tag("New", isEnabled = true, type = TagButtonType.Tint),
                onClick = { clicks++ },
                onRightClick = { rightClicks++ },
            )
        }
        // containsAll ignores order and any other texts on screen.
        assertTrue(host.texts().containsAll(listOf("Title", "Subtitle", "L", "x", "New")))
        host.click("ListItem.root")
        host.click("ListItem.rightElement")
        // Each handler ran exactly once, so a click on the right element does not also reach the
        // row's handler.
        assertEquals(1, clicks)
        assertEquals(1, rightClicks)
    }

    @Test
    fun rowIsClickableOnlyWhenEnabledWithAHandler() {
        val host = ComposeHost {
            ListItem(ContentElement.TextContent("A"), enabled = false, onClick = {})
        }
        assertTrue(host.isDisabled("ListItem.root"))
        val noHandler = ComposeHost { ListItem(ContentElement.TextContent("B")) }
        // With no onClick the row is disabled even with enabled left at its default.
        assertTrue(noHandler.isDisabled("ListItem.root"))
    }

    @Test
    fun disabledInteractiveRightElementTakesNoClick() {
        val host = ComposeHost {
            ListItem(
                ContentElement.TextContent("A"),
                rightElement = RightElement.Tag("Off", isEnabled = false, type = TagButtonType.Ghost),
                onRightClick = {},
            )
        }
        // A disabled tag has no OnClick action even though onRightClick is given.
        assertFalse(host.tagged("ListItem.rightElement")!!.config.contains(androidx.compose.ui.semantics.SemanticsActions.OnClick))
    }
}
