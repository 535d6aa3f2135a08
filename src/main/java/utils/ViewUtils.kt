package utils

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.appcompat.content.res.AppCompatResources

/** A dimension resource in whole pixels. */
fun View.dimenPx(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

/** Shows the view, or takes it out of the layout (GONE). */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** The drawable a styled attribute names, vectors included; null when it names none. */
fun getDrawable(a: TypedArray, context: Context, index: Int): Drawable? {
    val id = a.getResourceId(index, 0)
    return if (id != 0) AppCompatResources.getDrawable(context, id) else null
}

/** Sets the text and hides the view while the text is null or empty. */
fun TextView.setTextOrHide(value: CharSequence?) {
    text = value
    setVisible(!value.isNullOrEmpty())
}
