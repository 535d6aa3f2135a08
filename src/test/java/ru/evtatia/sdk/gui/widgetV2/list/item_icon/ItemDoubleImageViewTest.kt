/*
 * Checks that ItemDoubleImageView reads its XML attributes in the constructor, and that its
 * setters show or hide the child views by visibility and alpha. Attributes are built with
 * Robolectric's attribute-set builder, and the children are read by their layout ids.
 */
package ru.evtatia.sdk.gui.widgetV2.list.item_icon

import android.app.Activity
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import res.R

@RunWith(RobolectricTestRunner::class)
class ItemDoubleImageViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun itemFromAttributesShowsTitleAndLeftImage() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.title, "Title")
            .addAttribute(R.attr.subTitle, "Sub")
            .addAttribute(R.attr.leftImage, "@drawable/ic_action")
            .addAttribute(R.attr.titleMaxLines, "0")
            .build()
        val item = ItemDoubleImageView(activity, attrs)
        assertEquals("Title", item.requireViewById<TextView>(R.id.title).text.toString())
        assertEquals(Int.MAX_VALUE, item.requireViewById<TextView>(R.id.title).maxLines)
        assertEquals(View.VISIBLE, item.requireViewById<View>(R.id.subtitle).visibility)
        // Only a left image is given, so the left container is visible and the right one is GONE.
        assertEquals(View.VISIBLE, item.requireViewById<View>(R.id.left_icon_container).visibility)
        assertEquals(View.GONE, item.requireViewById<View>(R.id.right_icon_container).visibility)
    }

    @Test
    fun emptySubtitleHidesAndDisabledDimsTexts() {
        val item = ItemDoubleImageView(activity)
        // An empty string hides the subtitle just as if no subtitle were set.
        item.subTitle = ""
        assertEquals(View.GONE, item.requireViewById<View>(R.id.subtitle).visibility)
        item.isEnabled = false
        // Disabling the item dims its texts to alpha 0.3.
        assertEquals(0.3f, item.requireViewById<View>(R.id.title).alpha)
    }
}
