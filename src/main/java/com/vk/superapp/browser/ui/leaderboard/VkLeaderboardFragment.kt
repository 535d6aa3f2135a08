/*
 * Shows the leaderboard adapter inside a bottom sheet dialog. newInstance stores the data as a
 * parcelable argument, onCreate reads it back, and setupDialog builds the list plus a close button
 * laid over the sheet's coordinator layout. onResume makes the window fullscreen and limits its
 * width. Hiding the sheet, the close button and the invite row all end in dismiss, after which
 * onDismiss calls dismissListener. The two listeners are plain fields, not arguments, so a
 * recreated fragment starts with both null.
 */
package com.vk.superapp.browser.ui.leaderboard

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.vk.core.util.Screen
import com.vk.superapp.api.dto.app.WebLeaderboardData
import com.vk.superapp.browser.BrowserIds
import com.vk.superapp.browser.BrowserLayouts
import com.vk.superapp.browser.BrowserStrings
import com.vk.superapp.core.ui.component.RationaleRequest
import com.vk.superapp.utils.createDialogContext

internal class VkLeaderboardFragment : BottomSheetDialogFragment() {

    private lateinit var leaderboardData: WebLeaderboardData
    var dismissListener: (() -> Unit)? = null
    var inviteFriendsListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        RationaleRequest(this)
        super.onCreate(savedInstanceState)
        // An instance made without newInstance, or without the "leaderboardData" key, fails here
        // with a NullPointerException.
        leaderboardData = arguments?.getParcelable<WebLeaderboardData>("leaderboardData")!!
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }

    override fun onResume() {
        super.onResume()
        try {
            // Status bar hiding and fullscreen layout flags are reapplied on every resume.
            dialog!!.window!!.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE)
            val display = (requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val metrics = DisplayMetrics()
            display.getMetrics(metrics)
            val maxWidth = Screen.dp(480)
            // Takes the smaller of the display width and Screen.dp(480); if the display reports
            // 1080 px and Screen.dp(480) returns 1440, 1080 is used, and height is -1
            // (MATCH_PARENT).
            val width = if (metrics.widthPixels < maxWidth) metrics.widthPixels else maxWidth
            dialog!!.window!!.setLayout(width, -1)
        } catch (e: Exception) {
        }
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val context = dialog.context.createDialogContext()

        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The invite callback runs the outside listener first, then closes the sheet.
        recyclerView.adapter = VkLeaderboardAdapter(leaderboardData) {
            inviteFriendsListener?.invoke()
            dismiss()
        }
        val layoutParams = FrameLayout.LayoutParams(-1, -1)
        layoutParams.setMargins(0, 0, 0, Screen.dp(48))
        dialog.setContentView(recyclerView, layoutParams)

        // setContentView puts the list inside the bottom sheet container, so its parent is the
        // view carrying BottomSheetBehavior; its background is made transparent.
        val bottomSheet = (recyclerView.parent as View).apply {
            setBackgroundColor(Color.TRANSPARENT)
        }
        // Without a BottomSheetBehavior the callback and peek height are skipped; the peek is 70%
        // of Screen.height, e.g. 2000 px gives 1400 px.
        val behavior = (bottomSheet.layoutParams as CoordinatorLayout.LayoutParams).behavior as? BottomSheetBehavior<*>
        if (behavior != null) {
            behavior.setBottomSheetCallback(bottomSheetListener)
            behavior.setPeekHeight((Screen.height(context) * 70f / 100f).toInt())
        }

        // The close button is added to the coordinator beside the sheet, not inside the list, with
        // a high elevation so it draws above the sheet.
        val coordinatorLayout = bottomSheet.parent as CoordinatorLayout
        val closeButtonContainer = LayoutInflater.from(context).inflate(
            BrowserLayouts.leaderboard_close_button,
            coordinatorLayout,
            false
        )
        closeButtonContainer.elevation = 200f
        closeButtonContainer.setOnClickListener { dismiss() }
        val buttonTitle = closeButtonContainer.findViewById<TextView>(BrowserIds.leaderboard_close_button_title)
        // The first entry's isPoints picks the label for the whole list; an empty list takes the
        // results label.
        buttonTitle.text = if (leaderboardData.leaderboards.firstOrNull()?.isPoints == true) {
            getString(BrowserStrings.leaderboard_close_points)
        } else {
            getString(BrowserStrings.leaderboard_close)
        }
        coordinatorLayout.addView(closeButtonContainer)
    }

    /**
     * Initialised with the fragment, before setupDialog uses it; dragging the sheet to hidden goes
     * through dismiss so onDismiss still fires.
     */
    private val bottomSheetListener = object : BottomSheetBehavior.BottomSheetCallback() {

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
    }

    companion object {
        /**
         * Only the data goes into the Bundle; callers assign the listeners on the returned
         * instance.
         */
        fun newInstance(leaderboardData: WebLeaderboardData): VkLeaderboardFragment = VkLeaderboardFragment().apply {
            arguments = Bundle(1).apply {
                putParcelable("leaderboardData", leaderboardData)
            }
        }
    }
}
