/*
 * Loads a remote image into an ImageView with rounded corners. A resource placeholder is rounded
 * with the same radius and is shown while loading, after an error, or right away when there is no
 * URL.
 */
package ru.rustore.sdk.pay.internal

import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import ru.rustore.sdk.imaging.load
import ru.rustore.sdk.imaging.model.Transformation

internal fun ImageView.loadImage(
    imageUrl: String,
    placeholder: Int? = null,
    radius: Float = 0f,
) {
    // The placeholder is decoded and rounded here by hand. It is used directly on the empty-URL
    // path, which the loader's transformation never touches.
    val placeholder: RoundedBitmapDrawable? = placeholder?.let { resId ->
        RoundedBitmapDrawableFactory.create(
            resources,
            BitmapFactory.decodeResource(resources, resId)
        ).apply { cornerRadius = radius }
    }

    if (imageUrl.isEmpty()) {
        // When no placeholder is given, this is null and clears the image.
        setImageDrawable(placeholder)
        return
    }

    load(imageUrl) {
        crossfade(true)
        placeholder(placeholder)
        error(placeholder)
        transformations(Transformation.roundedCorners(radius))
    }
}
