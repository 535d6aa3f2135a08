package com.vk.core.ui.image

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import java.net.URL
import java.util.concurrent.Executors

/**
 * Shows an image from a URL in its view.
 */
interface VKImageController<V : View> {

    enum class ScaleType(val imageViewType: ImageView.ScaleType) {
        CENTER_INSIDE(ImageView.ScaleType.CENTER_INSIDE),
        CENTER_CROP(ImageView.ScaleType.CENTER_CROP)
    }

    class ImageParams(
        val roundRadius: Float = 0f,
        val scaleType: ScaleType = ScaleType.CENTER_CROP,
        val isCircle: Boolean = false,
        // the border a host's controller draws around the image (width in dp, colour)
        val borderWidth: Float = 0f,
        val borderColor: Int = 0,
        // the drawable shown until the image comes (0: none)
        val placeholderId: Int = 0
    )

    fun getView(): V

    /** Shows the image at [url]; null clears the view. */
    fun load(url: String?, params: ImageParams)

    fun interface Factory {
        fun create(context: Context): VKImageController<View>
    }
}

/**
 * The kit's default controller: an ImageView that fetches the picture on a background thread and
 * shows it on the main thread (what it last asked for).
 */
class DefaultImageController(context: Context) : VKImageController<View> {
    private val view = ImageView(context)
    private val main = Handler(Looper.getMainLooper())

    @Volatile
    private var current: String? = null

    override fun getView(): View = view

    override fun load(url: String?, params: VKImageController.ImageParams) {
        current = url
        view.scaleType = params.scaleType.imageViewType
        if (params.placeholderId != 0) view.setImageResource(params.placeholderId) else view.setImageDrawable(null)
        url ?: return
        loader.execute {
            val bitmap = runCatching { URL(url).openStream().use(BitmapFactory::decodeStream) }.getOrNull()
            main.post { if (current == url && bitmap != null) view.setImageBitmap(bitmap) }
        }
    }

    private companion object {
        val loader = Executors.newFixedThreadPool(2) { Thread(it, "vk-image").apply { isDaemon = true } }
    }
}

// the controller's view, as a property
val <V : View> VKImageController<V>.view: V get() = getView()
