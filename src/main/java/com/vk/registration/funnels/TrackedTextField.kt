package com.vk.registration.funnels

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.vk.stat.sak.scheme.SchemeStatSak

/**
 * Keeps a field's typed value in [tracker] under [element]; the first edit also sends [eventType]
 * to the registration funnel.
 */
class TrackedTextField(
    private val element: TrackingElement.Registration,
    private val tracker: RegistrationElementsTracker,
    private val eventType: SchemeStatSak.TypeRegistrationItem.EventType
) : TextWatcher {
    private var tapSent = false

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable) {
        tracker.track(element, s.toString())
        if (!tapSent && s.isNotEmpty()) {
            tapSent = true
            RegistrationFunnelsTracker.trackEvent(eventType)
        }
    }
}

/** A secret field's value as the funnel may see it: its length in asterisks, never the text. */
fun EditText.inspect(): String = "*".repeat(text.length)
