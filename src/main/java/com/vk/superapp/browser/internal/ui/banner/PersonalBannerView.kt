package com.vk.superapp.browser.internal.ui.banner

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.vk.superapp.api.dto.personal.PersonalBanner
import com.vk.superapp.bridges.BrowserBridge

/**
 * An offer's banner: its text; a click opens its page and tells the place that shows it.
 */
class PersonalBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    /** Where the banner is shown. */
    enum class Source { BOTTOM_SHEET }

    fun bind(banner: PersonalBanner, source: Source, onOpened: () -> Unit) {
        text = banner.text
        setOnClickListener {
            BrowserBridge.openUrl(context, Uri.parse(banner.url))
            onOpened()
        }
    }
}
