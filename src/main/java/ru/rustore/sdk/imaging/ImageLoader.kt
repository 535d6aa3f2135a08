/*
 * Loads a bitmap from a URL into an ImageView, using a shared cached thread pool for the download
 * and the main-thread handler for the result. The caller's lambda configures an ImageRequest
 * before anything else runs. The placeholder is then shown at once. The background task downloads
 * and decodes the image, then applies the transformations in list order. It posts the result back,
 * where the drawable is either set directly or crossfaded in from the placeholder.
 */
package ru.rustore.sdk.imaging

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.net.URL
import java.util.concurrent.Executors
import ru.rustore.sdk.imaging.model.Transformation

/** How one image is shown: placeholder while loading, error drawable on failure, transformations, crossfade. */
public class ImageRequest internal constructor() {
    internal var crossfade = false
    internal var placeholder: Drawable? = null
    internal var error: Drawable? = null
    internal var transformations: List<Transformation> = emptyList()

    public fun crossfade(enable: Boolean) { crossfade = enable }
    public fun placeholder(drawable: Drawable?) { placeholder = drawable }
    public fun error(drawable: Drawable?) { error = drawable }
    public fun transformations(vararg items: Transformation) { transformations = items.toList() }
}

private val loader = Executors.newCachedThreadPool()
private val main = Handler(Looper.getMainLooper())

/** Shows the placeholder, downloads the image off the main thread, then shows it (or the error drawable). */
public fun ImageView.load(url: String, configure: ImageRequest.() -> Unit) {
    val request = ImageRequest().apply(configure)
    setImageDrawable(request.placeholder)
    // The tag records the latest URL asked for on this view. A later load call overwrites it, so
    // the check on the main thread drops any result of an older load that finishes late.
    tag = url
    loader.execute {
        // A failure to open, read or decode becomes null, as does a stream BitmapFactory cannot
        // decode. On success each transformation gets the previous one's output.
        val bitmap = runCatching { URL(url).openStream().use(BitmapFactory::decodeStream) }.getOrNull()
            ?.let { request.transformations.fold(it) { image, transformation -> transformation.transform(image) } }
        main.post {
            if (tag != url) return@post
            // A failed load falls back to the error drawable; if none was set, result is null and
            // the view is cleared.
            val result: Drawable? = bitmap?.let { BitmapDrawable(resources, it) } ?: request.error
            if (request.crossfade && result != null) {
                // TransitionDrawable needs two layers, so a transparent ColorDrawable fills the
                // first layer when there is no placeholder; the fade lasts CROSSFADE_MS, 200 ms.
                val fade = TransitionDrawable(arrayOf(request.placeholder ?: ColorDrawable(Color.TRANSPARENT), result))
                setImageDrawable(fade)
                fade.startTransition(CROSSFADE_MS)
            } else {
                setImageDrawable(result)
            }
        }
    }
}

private const val CROSSFADE_MS = 200
