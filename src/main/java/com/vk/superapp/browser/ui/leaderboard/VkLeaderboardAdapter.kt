/*
 * Renders a leaderboard as one scrolling list: a header row built from the whole
 * WebLeaderboardData, one row per leaderboard entry, and a final invite-friends row.
 * getItemViewType maps position 0 to the header and the last position to the invite row, so entry
 * rows read entry position - 1. Entry rows and the invite row inflate the same item layout through
 * BaseViewHolder, and each subclass swaps the photo placeholder for its own view. The invite row
 * is filled once in its constructor and is never rebound.
 */
package com.vk.superapp.browser.ui.leaderboard

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.hide
import com.vk.core.extensions.pluralString
import com.vk.core.extensions.resolveColor
import com.vk.core.icons.sak.generated.AuthIcons
import com.vk.core.ui.design.palette.DesignColors
import com.vk.core.ui.image.VKImageController
import com.vk.core.ui.themes.VKPlaceholderView
import com.vk.core.util.Screen
import com.vk.dto.common.id.UserId
import com.vk.dto.common.id.isValid
import com.vk.superapp.api.dto.app.WebGameLeaderboard
import com.vk.superapp.api.dto.app.WebLeaderboardData
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.browser.BrowserColors
import com.vk.superapp.browser.BrowserDrawables
import com.vk.superapp.browser.BrowserIds
import com.vk.superapp.browser.BrowserLayouts
import com.vk.superapp.browser.BrowserPlurals
import com.vk.superapp.browser.BrowserStrings
import java.text.DecimalFormat

/**
 * leaderboardData feeds the header directly and the entry rows through its leaderboards list; the
 * click listener reaches only the invite row.
 */
internal class VkLeaderboardAdapter(
    private val leaderboardData: WebLeaderboardData,
    private val inviteFriendsClickListener: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val leaderboardList = leaderboardData.leaderboards

    // The header and the invite-friends row surround the leaderboard rows.
    override fun getItemCount() = leaderboardList.size + 2

    /**
     * Position 0 is tested first, so an empty list (itemCount 2) still yields header then invite
     * row; with three entries, positions 1–3 are items and 4 is the invite row.
     */
    override fun getItemViewType(position: Int) = when (position) {
        0 -> VIEW_TYPE_TITLE
        itemCount - 1 -> VIEW_TYPE_FRIENDS
        else -> VIEW_TYPE_ITEM
    }

    /**
     * The invite row has no branch because all its content is set when it is created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_TITLE -> (holder as HeaderViewHolder).bind(leaderboardData)
            // The header occupies position 0, so position 1 binds entry 0.
            VIEW_TYPE_ITEM -> (holder as LeaderboardItemViewHolder).bind(leaderboardList[position - 1])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        VIEW_TYPE_TITLE -> HeaderViewHolder(parent)
        // The entry count is passed so each row can decide whether to show a place badge.
        VIEW_TYPE_ITEM -> LeaderboardItemViewHolder(parent, leaderboardList.size)
        VIEW_TYPE_FRIENDS -> InviteFriendsViewHolder(parent, inviteFriendsClickListener)
        else -> throw IllegalArgumentException("Unknown view type: $viewType")
    }

    /**
     * Views are looked up once per holder and reused on every bind of a recycled holder.
     */
    private abstract class BaseViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            BrowserLayouts.leaderboard_item,
            parent,
            false
        )
    ) {
        protected val context: Context = itemView.context
        protected val nameView: TextView = itemView.findViewById(BrowserIds.leaderboard_item_name)
        protected val pointsView: TextView = itemView.findViewById(BrowserIds.leaderboard_item_points)
        protected val placeView: TextView = itemView.findViewById(BrowserIds.leaderboard_item_place)
        protected val photoView: VKPlaceholderView = itemView.findViewById(BrowserIds.leaderboard_item_user_photo)
    }

    private class LeaderboardItemViewHolder(parent: ViewGroup, private val itemCount: Int) :
        BaseViewHolder(parent) {

        /**
         * Each row owns its image controller; init puts the controller's view where the photo
         * placeholder was, and later loads go through it.
         */
        private val avatarController = SuperappBridges.image().factory().create(context)

        private val avatarOptions = VKImageController.ImageParams(isCircle = true)
        /**
         * Stores the bound entry's id so the click listener, set once in init, acts on whichever
         * entry is bound now; the profile opens only if the id passes isValid.
         */
        private var userId: UserId = UserId.DEFAULT

        init {
            photoView.replaceWith(avatarController.getView())
            itemView.setOnClickListener {
                if (userId.isValid()) {
                    SuperappBridges.uiRouter().openProfile(context.applicationContext, userId)
                }
            }
        }

        /**
         * Holders are recycled, so text, place visibility and avatar are set on each call; an
         * entry without user info clears the texts, hides the place and loads a null avatar, then
         * returns.
         */
        fun bind(item: WebGameLeaderboard) {
            userId = item.userId
            val userInfo = item.user
            if (userInfo == null) {
                nameView.text = null
                pointsView.text = null
                placeView.setVisibility(View.GONE)
                avatarController.load(null, avatarOptions)
                return
            }
            // If no image matches a 48 dp width, no load call is made.
            val avatarUrl = userInfo.photo.findImageByWidth(Screen.dp(48))?.url
            if (avatarUrl != null) {
                avatarController.load(avatarUrl, avatarOptions)
            }

            // A match with the session's user switches both name and points text to the accent
            // colour.
            val isCurrentUser = SuperappBridges.session().activeSession().userId == userId
            nameView.text = userInfo.fullName
            nameView.setTextColor(context.resolveColor(if (isCurrentUser) BrowserColors.accent else BrowserColors.text_primary))

            // isPoints entries always get the points plural; otherwise a zero for the current user
            // gets the no-result string, and everything else the results plural, e.g. isPoints
            // false with points 5 gives the results plural for 5.
            pointsView.text = when {
                item.isPoints -> context.pluralString(BrowserPlurals.leaderboard_points, item.points)
                item.points == 0 && isCurrentUser -> context.getString(BrowserStrings.leaderboard_no_result)
                else -> context.pluralString(BrowserPlurals.leaderboard_results, item.points)
            }
            pointsView.setTextColor(context.resolveColor(if (isCurrentUser) BrowserColors.accent else BrowserColors.text_secondary))

            // Badges show only for places 1 to 3 and only when there are more than three entries,
            // so with exactly three entries place 2 gets no badge; every other case sets GONE so a
            // recycled badge does not stay visible.
            if (itemCount > 3 && item.place > 0 && item.place < 4) {
                placeView.setVisibility(View.VISIBLE)
                placeView.text = item.place.toString()
                when (item.place) {
                    1 -> placeView.setBackgroundResource(BrowserDrawables.leaderboard_place_first)
                    2 -> placeView.setBackgroundResource(BrowserDrawables.leaderboard_place_second)
                    3 -> placeView.setBackgroundResource(BrowserDrawables.leaderboard_place_third)
                }
            } else {
                placeView.setVisibility(View.GONE)
            }
        }
    }

    class HeaderViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            BrowserLayouts.leaderboard_header, parent, false
        )
    ) {

        private val context: Context = itemView.context
        private val titleView: TextView = itemView.findViewById(BrowserIds.leaderboard_header_title)
        private val subtitleView: TextView = itemView.findViewById(BrowserIds.leaderboard_header_subtitle)

        private val imageController = SuperappBridges.image().factory().create(context)
        private val imageOptions = VKImageController.ImageParams(32f)

        init {
            // The header icon placeholder is replaced by the image controller's view so the app
            // icon can be loaded into it.
            itemView.findViewById<VKPlaceholderView>(BrowserIds.leaderboard_header_icon).replaceWith(imageController.getView())
        }

        fun bind(item: WebLeaderboardData) {
            titleView.text = item.app.title
            // leaderboardType 0 and 2 both use the quantity string keyed on userResult; 1 uses the
            // plain result string unless userResult is 0, which shows the no-result text; any
            // other value leaves the subtitle empty.
            val text: CharSequence = when (item.app.leaderboardType) {
                0 ->
                    context.resources.getQuantityString(
                        BrowserPlurals.leaderboard_header_result, item.userResult, formatCount(item.userResult)
                    ).fromHtml()

                1 ->
                    if (item.userResult != 0) {
                        context.getString(BrowserStrings.leaderboard_user_result, formatCount(item.userResult)).fromHtml()
                    } else {
                        context.getString(BrowserStrings.leaderboard_no_result)
                    }

                2 ->
                    context.resources.getQuantityString(
                        BrowserPlurals.leaderboard_header_result, item.userResult, formatCount(item.userResult)
                    ).fromHtml()

                else -> ""
            }

            subtitleView.text = text
            // getImageByWidth may give no image, in which case a null url is passed to load.
            imageController.load(item.app.icon.getImageByWidth(Screen.dp(72))?.url, imageOptions)
        }

        /**
         * The formatted resource strings carry HTML markup, which this turns into spans.
         */
        private fun String.fromHtml(): Spanned {
            return Html.fromHtml(this)
        }

        companion object {
            /**
             * Shared by all header rows and built on first use; it keeps the default locale's
             * pattern and symbols but uses a space as grouping separator, so 1234567 becomes "1
             * 234 567".
             */
            private val formatter by lazy {
                DecimalFormat().apply {
                    // The getter returns a copy of the symbols, so the edited copy has to be
                    // assigned back for the separator to take effect.
                    val decimalFormatSymbols = decimalFormatSymbols
                    decimalFormatSymbols.groupingSeparator = ' '
                    this.decimalFormatSymbols = decimalFormatSymbols
                }
            }

            fun formatCount(num: Int): String {
                return formatter.format(num.toLong())
            }
        }
    }

    /**
     * Content never changes, so it is set once here and the adapter never binds this holder.
     */
    private class InviteFriendsViewHolder(parent: ViewGroup, private val inviteFriendsClickListener: () -> Unit) :
        BaseViewHolder(parent) {
        init {
            nameView.setText(BrowserStrings.leaderboard_invite_friends)
            pointsView.setText(BrowserStrings.leaderboard_invite_friends_subtitle)
            placeView.hide()

            // The photo slot becomes a plain ImageView: an oval tinted with the accent background
            // and the invite icon tinted to stand out on it.
            val image = ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                background = ShapeDrawable(OvalShape())
                backgroundTintList = ColorStateList.valueOf(context.resolveColor(DesignColors.background_accent))
                setImageResource(AuthIcons.ic_invite_friends)
                imageTintList = ColorStateList.valueOf(context.resolveColor(DesignColors.icon_on_accent))
            }
            photoView.replaceWith(image)
            // inflate was given the parent, so layoutParams already exists and can be edited in
            // place to a 72 dp height.
            itemView.layoutParams.apply {
                height = Screen.dp(72)
            }
            itemView.setPadding(0, 0, 0, Screen.dp(8))
            // The fragment's listener for this also dismisses the sheet after notifying its own
            // listener.
            itemView.setOnClickListener { inviteFriendsClickListener() }
        }
    }

    companion object {
        /**
         * Any other view type reaching onCreateViewHolder throws.
         */
        private const val VIEW_TYPE_TITLE = 0
        private const val VIEW_TYPE_ITEM = 1
        private const val VIEW_TYPE_FRIENDS = 2
    }
}
