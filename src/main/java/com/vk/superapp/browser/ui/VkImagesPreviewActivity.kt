/*
 * Shows a full-screen, swipeable gallery of web images, opened through an Intent from createIntent
 * that carries the image list and a start index. onCreate applies the resolved theme, reads both
 * extras, and gives the list to an adapter on a ViewPager2 opened at that index. Each page is a
 * view from the image bridge's controller factory, loaded with the URL of that image's largest
 * size; the close button acts as back.
 */
package com.vk.superapp.browser.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.vk.core.ui.image.VKImageController
import com.vk.superapp.api.dto.app.WebImage
import com.vk.superapp.api.dto.app.WebImageSize
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.browser.R
import com.vk.superapp.core.ui.component.BaseActivity

internal class VkImagesPreviewActivity : BaseActivity() {

    /**
     * Every page load reuses these params, so each image is scaled to fit inside its page without
     * cropping.
     */
    val imageOptions = VKImageController.ImageParams(
        scaleType = VKImageController.ScaleType.CENTER_INSIDE
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so the inflated layout picks
        // it up.
        setTheme(SuperappBridges.getThemeResolver().resolveActivityTheme(SuperappBridges.getCurrentTheme()))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vk_superapp_activity_images_preview)
        val images = intent.extras?.getParcelableArrayList<WebImage>(EXTRA_IMAGES)
        // A missing extra or a missing extras bundle both give index 0.
        val index = intent.extras?.getInt(EXTRA_INDEX) ?: 0
        // Without the images extra the adapter is null and the pager shows no pages.
        val adapter = images?.let {
            ImagesAdapter(it)
        }
        findViewById<ViewPager2>(R.id.vk_superapp_images_preview_pager).apply {
            setAdapter(adapter)
            setCurrentItem(index, false)
        }

        findViewById<ImageButton>(R.id.vk_superapp_images_preview_close).setOnClickListener {
            onBackButtonClick(it)
        }
    }

    private fun onBackButtonClick(v: View) {
        onBackPressed()
    }

    private inner class ImagesAdapter(private val items: List<WebImage>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int =
            items.size

        /**
         * For sizes 100x200 and 300x150 the keys are 200 and 300, so the second URL loads; an
         * empty size list passes a null URL to load.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Shows the size whose longer side is the largest
            (holder as ImageViewHolder).controller.load(
                items[position].images
                    .maxByOrNull { imageSize: WebImageSize -> maxOf(imageSize.height, imageSize.width) }
                    ?.let { imageSize: WebImageSize -> imageSize.url },
                imageOptions
            )
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val controller = SuperappBridges.getImageBridge().getImageControllerFactory().create(parent.context)
            // ViewPager2 requires each page to fill the pager, hence MATCH_PARENT on both sides.
            controller.getView().layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            return ImageViewHolder(controller)
        }
    }

    private inner class ImageViewHolder(imageController: VKImageController<View>) :
        RecyclerView.ViewHolder(imageController.getView()) {
        val controller = imageController
    }

    companion object {
        private const val EXTRA_IMAGES = "images"
        private const val EXTRA_INDEX = "startIndex"
        fun createIntent(
            context: Context,
            images: List<WebImage>,
            startIndex: Int
        ): Intent {
            // The list is copied into an ArrayList because the parcelable extra takes that type.
            return Intent(context, VkImagesPreviewActivity::class.java)
                .putParcelableArrayListExtra(EXTRA_IMAGES, ArrayList(images))
                .putExtra(EXTRA_INDEX, startIndex)
        }
    }
}
