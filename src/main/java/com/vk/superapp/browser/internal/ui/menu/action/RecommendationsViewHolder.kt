/*
 * Renders the recommendations block: an outer holder with a title, a shimmer and a horizontal
 * nested list, plus that list's adapter and per-app holder. The outer bind shows either the
 * shimmer, while no error is set, or the error text, and it hands the item's list to the adapter
 * only when that list differs. The adapter creates a RecommendationAppHolder for each cell, and
 * each one shows either an app icon with a title or its own shimmer for Loading entries. A tap on
 * a cell sends the entry last bound to it, even a Loading one, to listener.onRecommendationClick.
 */
package com.vk.superapp.browser.internal.ui.menu.action

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.getColorCompat
import com.vk.core.extensions.hideSeparator
import com.vk.core.extensions.onClick
import com.vk.core.ui.image.VKImageController
import com.vk.core.ui.themes.VKPlaceholderView
import com.vk.core.util.Screen
import com.vk.core.view.TextViewEllipsizeEnd
import com.vk.superapp.browser.BrowserColors
import com.vk.superapp.browser.BrowserDrawables
import com.vk.superapp.browser.BrowserIds
import com.vk.superapp.browser.BrowserLayouts
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.ui.shimmer.Shimmer
import com.vk.superapp.ui.shimmer.ShimmerFrameLayout
import com.vk.superapp.utils.BackgroundUtils

internal class RecommendationsViewHolder(
    listener: MenuActionListener,
    inflater: LayoutInflater,
    parent: ViewGroup
) : RecyclerView.ViewHolder(inflater.inflate(BrowserLayouts.menuRecommendationsItem, parent, false)) {

    /**
     * One adapter per holder, kept across binds so that bind can compare new data with what it
     * already shows.
     */
    private val adapter = RecommendationsAdapter(listener)

    private val titleView: TextView = itemView.findViewById(BrowserIds.recommendationsTitle)
    private val shimmerView: ShimmerFrameLayout = itemView.findViewById(BrowserIds.shimmer)

    init {
        itemView.findViewById<RecyclerView>(BrowserIds.recommendationsList).run {
            // Horizontal and not reversed; the context comes from the parent the row is inflated
            // into.
            layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
            adapter = this@RecommendationsViewHolder.adapter
        }

        // Same shimmer settings as the per-app holder below, built from the browser's shimmer
        // colours.
        shimmerView.setShimmer(
            Shimmer.Builder()
                .setBaseAlpha(0f)
                .setBaseColor(shimmerView.context.getColorCompat(BrowserColors.shimmerBase))
                .setHighlightColor(shimmerView.context.getColorCompat(BrowserColors.shimmerHighlight))
                .setIntensity(1f)
                .build()
        )

        // Decided once at construction: compact mode swaps the container background and hides the
        // separator.
        if (listener.isCompact()) {
            itemView.findViewById<ConstraintLayout>(BrowserIds.recommendationsContainer)
                .setBackgroundResource(BrowserDrawables.compactMenuBackground)
            itemView.findViewById<View>(BrowserIds.separator).hideSeparator()
        }
    }

    fun bind(item: MenuModel.RecommendationsItem) {
        // A null errorMessage counts as still loading, so the shimmer runs and the title is
        // hidden; otherwise the shimmer is stopped before it is hidden and the error text goes
        // into the title.
        if (item.errorMessage == null) {
            titleView.visibility = View.GONE
            shimmerView.visibility = View.VISIBLE
            shimmerView.startShimmer()
        } else {
            shimmerView.stopShimmer()
            shimmerView.visibility = View.GONE
            titleView.visibility = View.VISIBLE
            titleView.text = item.errorMessage
        }

        // List equality compares element by element; Recommendation is a data class compared by
        // webApp and Loading is a single object, so an equal list skips the full rebind below.
        if (item.recommendations != adapter.items) {
            adapter.items = item.recommendations
            // The list is replaced as a whole, so every cell is redrawn rather than just the
            // changed ones.
            adapter.notifyDataSetChanged()
        }
    }

    class RecommendationAppHolder(
        private val listener: MenuActionListener,
        inflater: LayoutInflater,
        parent: ViewGroup
    ) : RecyclerView.ViewHolder(inflater.inflate(BrowserLayouts.recommendationAppItem, parent, false)) {

        private val imageController: VKImageController<View>
        private val textView: TextViewEllipsizeEnd = itemView.findViewById(BrowserIds.title)
        private val shimmerView: ShimmerFrameLayout = itemView.findViewById(BrowserIds.shimmer)
        private val placeholderView: VKPlaceholderView = itemView.findViewById(BrowserIds.appIcon)

        /**
         * The last bound entry; it is null before the first bind, so early taps do nothing.
         */
        private var recommendation: RecommendationItem? = null

        init {
            imageController = SuperappBridges.imageControllerFactory().factory().create(
                context = placeholderView.context
            )
            placeholderView.setContent(imageController.getView())

            // Passes the entry held at tap time, which may be Loading.
            itemView.onClick { recommendation?.let(listener::onRecommendationClick) }

            shimmerView.setShimmer(
                Shimmer.Builder()
                    .setBaseAlpha(0f)
                    .setBaseColor(shimmerView.context.getColorCompat(BrowserColors.shimmerBase))
                    .setHighlightColor(shimmerView.context.getColorCompat(BrowserColors.shimmerHighlight))
                    .setIntensity(1f)
                    .build()
            )

            itemView.background = BackgroundUtils.background(
                itemView.context,
                0,
                cornerRadius = Screen.dpFloat(8f)
            )
        }

        fun bind(recommendation: RecommendationItem) {
            this.recommendation = recommendation

            // Each branch sets the visibility of the text, the icon and the shimmer, so a recycled
            // cell never mixes a loaded state with a loading one.
            when (recommendation) {
                is RecommendationItem.Recommendation -> {
                    textView.visibility = View.VISIBLE
                    placeholderView.visibility = View.VISIBLE
                    shimmerView.visibility = View.GONE

                    // The first bind of a given Recommendation instance triggers the lazy lookup
                    // of its icon URL.
                    imageController.load(
                        url = recommendation.iconUrl,
                        params = VKImageController.ImageParams(roundRadius = 16f)
                    )

                    textView.setEllipsizedText(recommendation.title, null, false)

                    // Stops the animation left running when this cell previously showed a Loading
                    // entry.
                    shimmerView.stopShimmer()
                }
                is RecommendationItem.Loading -> {
                    shimmerView.visibility = View.VISIBLE
                    shimmerView.startShimmer()
                    // Asks for a redraw so the shimmer shows at once when a cell switches from a
                    // loaded app to loading.
                    shimmerView.invalidate()

                    textView.visibility = View.GONE
                    placeholderView.visibility = View.GONE
                }
            }
        }
    }

    class RecommendationsAdapter(
        private val listener: MenuActionListener
    ) : RecyclerView.Adapter<RecommendationAppHolder>() {

        /**
         * The outer holder replaces this list and then calls notifyDataSetChanged; changing it
         * without that call would leave the shown cells out of step with the list.
         */
        var items: List<RecommendationItem> = emptyList()

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecommendationAppHolder {
            // viewType is ignored, because every cell, loaded or loading, uses the same holder and
            // layout.
            return RecommendationAppHolder(
                listener = listener,
                inflater = LayoutInflater.from(parent.context),
                parent = parent
            )
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(
            holder: RecommendationAppHolder,
            position: Int
        ) {
            // The position stays within items as long as items is only replaced together with a
            // notify call.
            holder.bind(items[position])
        }

    }
}
