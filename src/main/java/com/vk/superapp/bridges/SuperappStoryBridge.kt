package com.vk.superapp.bridges

import com.vk.superapp.bridges.dto.StoryBoxRequest
import io.reactivex.rxjava3.disposables.Disposable
import org.json.JSONObject

/**
 * The host's story editor. [openStoryEditor] opens it on a mini app's story; null when there is no
 * editor. Errors while it runs go to onError.
 */
fun interface SuperappStoryBridge {
    fun openStoryEditor(json: JSONObject, request: StoryBoxRequest, onError: (Throwable) -> Unit): Disposable?

    companion object {
        /** The host's editor; none until the host sets one. */
        @JvmStatic
        var host: SuperappStoryBridge = SuperappStoryBridge { _, _, _ -> null }
    }
}

val superappStoryBridge: SuperappStoryBridge
    get() = SuperappStoryBridge.host
