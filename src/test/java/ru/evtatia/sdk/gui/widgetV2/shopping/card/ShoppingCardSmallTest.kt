/*
 * Checks ShoppingCardSmall's shared slot for an icon and an image, where whichever was set last is
 * shown and the other becomes GONE. The attribute set gives both an icon and an image, and after
 * construction the image is visible, so the constructor applies the image after the icon. Setting
 * an icon later switches back to the icon.
 */
package ru.evtatia.sdk.gui.widgetV2.shopping.card

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import gui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.evtatia.sdk.gui.widgetV2.image.IconVectorView

@RunWith(RobolectricTestRunner::class)
class ShoppingCardSmallTest {
    @Test
    fun imageSetAfterIconWinsAndAnIconTakesOverAgain() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.iconViewType, "vector")
            .addAttribute(R.attr.title, "Shop")
            .addAttribute(R.attr.icon, "@drawable/ic_action")
            .addAttribute(R.attr.image, "@drawable/sticker_inverse_credit")
            .build()
        val card = ShoppingCardSmall(activity, attrs)
        val root = card.requireViewById<android.view.ViewGroup>(R.id.shoppingCardSmallRoot)
        // The icon view has no id, so it is found as the single IconVectorView child of the root;
        // single throws if there are none or several.
        val icon = (0 until root.childCount).map(root::getChildAt).single { it is IconVectorView }
        val image = card.requireViewById<View>(R.id.shoppingCardSmallImage)
        assertEquals("Shop", card.requireViewById<TextView>(R.id.shoppingCardSmallTitle).text.toString())
        assertEquals(View.VISIBLE, image.visibility)
        assertEquals(View.GONE, icon.visibility)
        // Setting the icon shows it and hides the image, which reverses the state left by the
        // constructor.
        card.icon = ContextCompat.getDrawable(activity, R.drawable.ic_action)
        assertEquals(View.VISIBLE, icon.visibility)
        assertEquals(View.GONE, image.visibility)
    }
}
