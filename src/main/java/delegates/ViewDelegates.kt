package delegates

import android.widget.TextView
import androidx.core.widget.TextViewCompat
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A text appearance (style id) that is applied to the view [view] gives; a value of 0 or less
 * (no appearance) is kept but applies nothing.
 */
class AppearanceDelegate(private val view: () -> TextView) : ReadWriteProperty<Any, Int> {
    private var value = -1

    override fun getValue(thisRef: Any, property: KProperty<*>): Int = value

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
        this.value = value
        if (value > 0) TextViewCompat.setTextAppearance(view(), value)
    }
}

/** The text of the view [view] gives. */
class TextDelegate(private val view: () -> TextView) : ReadWriteProperty<Any, CharSequence?> {
    override fun getValue(thisRef: Any, property: KProperty<*>): CharSequence? = view().text

    override fun setValue(thisRef: Any, property: KProperty<*>, value: CharSequence?) {
        view().text = value
    }
}
