package com.vk.superapp.bridges.dto

import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.story.WebStoryBox

/** A mini app's story to open in the story editor, for the user [ownerId]. */
class StoryBoxRequest(val storyBox: WebStoryBox, val ownerId: UserId, val appId: Long, val requestId: String)
