/*
 * Shows VkLeaderboardFragment as a bottom-sheet dialog for a WebLeaderboardData and inspects the
 * RecyclerView inside the sheet. The list holds a header row, one row per player and a trailing
 * invite row, so four players give six items and an empty board gives two. Clicking the invite row
 * calls inviteFriendsListener and closes the sheet, which calls dismissListener.
 */
package com.vk.superapp.browser.ui.leaderboard

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.api.dto.app.WebGameLeaderboard
import com.vk.superapp.api.dto.app.WebImage
import com.vk.superapp.api.dto.app.WebLeaderboardData
import com.vk.superapp.api.dto.app.WebUserShortInfo
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.api.standin.signInToKitApi
import com.vk.superapp.browser.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VkLeaderboardFragmentTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    init {
        signInToKitApi(MiniAppApiServer(UserId(42), "+70001112233"), UserId(42))
    }

    /**
     * Every row sets isPoints to false, uses an empty image list, and gives the entry and its user
     * the same id.
     */
    private fun row(id: Long, place: Int, points: Int, name: String) =
        WebGameLeaderboard(UserId(id), place, points, isPoints = false, user = WebUserShortInfo(UserId(id), name, WebImage(emptyList())))

    private fun show(data: WebLeaderboardData): Pair<VkLeaderboardFragment, RecyclerView> {
        val fragment = VkLeaderboardFragment.newInstance(data)
        fragment.show(activity.supportFragmentManager, "leaderboard")
        shadowOf(Looper.getMainLooper()).idle()
        // The recycler is taken as the first child of the material bottom-sheet container, so the
        // sheet's layout must keep it in that position.
        val recycler = fragment.dialog!!.findViewById<android.view.View>(com.google.android.material.R.id.design_bottom_sheet)
            .let { (it as android.view.ViewGroup).getChildAt(0) as RecyclerView }
        // The recycler is laid out by hand at 1000 by 3000 pixels so that every row gets a view
        // holder; findViewHolderForAdapterPosition returns null for rows that are not laid out.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 3000)
        return fragment to recycler
    }

    private fun RecyclerView.text(position: Int, id: Int) =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun sheetListsThePlayersAndTheInviteRowClosesIt() {
        // User 42 is the signed-in user, so the row with zero points is the user's own entry.
        val rows = listOf(row(7, 1, 30, "Ann"), row(42, 2, 0, "Me"), row(8, 3, 5, "Bob"), row(9, 4, 1, "Cid"))
        val (fragment, recycler) = show(WebLeaderboardData(WebApiApplication(5, "Tetra"), rows, 0))
        var invited = 0
        var dismissed = 0
        fragment.inviteFriendsListener = { invited++ }
        fragment.dismissListener = { dismissed++ }

        assertEquals(6, recycler.adapter!!.itemCount)
        assertEquals("Tetra", recycler.text(0, R.id.leaderboard_header_title))
        assertEquals("Ann", recycler.text(1, R.id.leaderboard_item_name))
        assertEquals("30 results", recycler.text(1, R.id.leaderboard_item_points))
        assertEquals("1", recycler.text(1, R.id.leaderboard_item_place))
        // The signed-in user's own zero shows as no result.
        assertEquals("No result yet", recycler.text(2, R.id.leaderboard_item_points))
        assertEquals("Invite friends", recycler.text(5, R.id.leaderboard_item_name))

        // The click is handled through the main looper, so the looper is drained before both
        // counters are checked.
        recycler.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, invited)
        assertEquals(1, dismissed)
    }

    @Test
    fun anEmptyBoardShowsOnlyTheHeaderAndInviteRow() {
        val (fragment, recycler) = show(WebLeaderboardData(WebApiApplication(5, "Tetra"), emptyList(), 0))
        assertEquals(2, recycler.adapter!!.itemCount)
        assertEquals("Invite friends", recycler.text(1, R.id.leaderboard_item_name))
        assertEquals("Close the results", fragment.dialog!!.findViewById<TextView>(R.id.leaderboard_close_button_title).text.toString())
    }
}
