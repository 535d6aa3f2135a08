package com.vk.api.generated.apps.dto

/** apps.startCall: the link that others join the call by. */
class AppsStartCallResponseDto(val joinLink: String)

/** apps.checkInviteFriend: the invitation's text and the inviting friend's photo. */
class AppsCheckInviteFriendResponseDto(val text: String?, val photo: Photo?) {
    class Photo(val url: String?)
}

/** apps.getActionBanner: the app's banner for the user. */
class AppsActionBannerDto(val text: String?, val url: String?)
