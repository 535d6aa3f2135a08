package ru.rustore.sdk.pay.internal

import android.graphics.BitmapFactory
import android.widget.ImageView
import l0.c_2
import l0.d_2
import ru.rustore.sdk.imaging.load
import ru.rustore.sdk.imaging.model.Transformation

internal fun ImageView.loadImage(
    imageUrl: String,
    defaultImageResId: Int? = null,
    cornerRadius: Float = 0f,
) {
    // Null when no default resource is given. The same placeholder is shown while loading and on
    // error.
    val placeholder: c_2? = defaultImageResId?.let { resId ->
        d_2.a(
            resources,
            BitmapFactory.decodeResource(resources, resId)
        ).apply { e(cornerRadius) }
    }

    // An empty URL skips loading and shows only the placeholder, clearing the image when there is
    // none.
    if (imageUrl.isEmpty()) {
        setImageDrawable(placeholder)
        return
    }

    load(imageUrl) {
        crossfade(true)
        placeholder(placeholder)
        error(placeholder)
        transformations(Transformation.roundedCorners(cornerRadius))
    }
}
