/*
 * Renders the large detail list item variants inside a ComposeHost under Robolectric. It reads
 * back the drawn texts in order and looks up the divider by its tag, which shows which parts each
 * variant draws and when the divider appears.
 */
package ru.evtatia.sdk.guiCompose.views.listItems.detail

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
class DetailLargeItemsTest {
    @Test
    fun valueItemShowsItsPartsAndDivider() {
        val host = ComposeHost {
            ItemValueDetailLargeView("Title", "Sub", value = "100", subvalue = "RUB", leftValue = "A", hasDivider = true)
        }
        // The expected list puts the left value first, then title and subtitle, then value and
        // subvalue, so this assertion also fixes the order in which the parts are laid out.
        assertEquals(listOf("A", "Title", "Sub", "100", "RUB"), host.texts())
        assertNotNull(host.tagged("ListItem.divider"))
    }

    @Test
    fun detailNeedsBothValueAndSubvalue() {
        val host = ComposeHost { ItemValuePrimaryDetailLargeView("Title", "Sub", value = "100") }
        // Here a value is given without a subvalue, and the value text is not drawn at all. No
        // divider is tagged either, because hasDivider is left at its default.
        assertFalse(host.texts().contains("100"))
        assertNull(host.tagged("ListItem.divider"))
        val empty = ComposeHost { ItemValueFadeDetailLargeView("T", "S", value = "", subvalue = "") }
        // Blank value and subvalue are still drawn as texts, so it is their presence, not their
        // content, that decides whether the detail part appears.
        assertTrue(empty.texts().containsAll(listOf("T", "S", "")))
    }
}
