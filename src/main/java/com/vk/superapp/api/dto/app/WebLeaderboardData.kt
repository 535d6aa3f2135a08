package com.vk.superapp.api.dto.app

import android.os.Parcelable
import com.vk.dto.common.id.UserId
import kotlinx.parcelize.Parcelize

/**
 * A game's leaderboard as its sheet shows it: the app, its rows and the signed-in user's own result.
 */
@Parcelize
class WebLeaderboardData(val app: WebApiApplication, val leaderboards: List<WebGameLeaderboard>, val userResult: Int) : Parcelable

/** One row of a leaderboard: the player, the place and the score ([isPoints]: points, else results). */
@Parcelize
class WebGameLeaderboard(
    val userId: UserId,
    val place: Int,
    val points: Int,
    val isPoints: Boolean,
    val user: WebUserShortInfo?
) : Parcelable

/** A user as a leaderboard row shows them. */
@Parcelize
class WebUserShortInfo(val id: UserId, val fullName: String, val photo: WebPhoto) : Parcelable
