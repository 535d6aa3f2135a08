package com.vk.superapp.api.dto.app

/**
 * A user's subscription in a game: what it is, its price per period in votes, its picture, and
 * whether it is the game's primary subscription.
 */
class GameSubscription(
    val id: Int,
    val title: String,
    val subtitle: String,
    val price: Int,
    val photoUrl: String,
    val isPrimary: Boolean
)
