/*
 * Checks that VKWebAppShowStoryBox hands the host's SuperappStoryBridge a StoryBoxRequest carrying
 * the app id, the page's signed-in user as owner, the story url and the page's request_id. It also
 * checks that bad requests are refused with distinct codes. SuperappStoryBridge.host is a shared
 * slot that each test sets before its calls.
 */
package com.vk.superapp.browser.internal.bridges.js.features

import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.bridges.SuperappStoryBridge
import com.vk.superapp.bridges.dto.StoryBoxRequest
import io.reactivex.rxjava3.disposables.Disposable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsStoryBoxBridgeDelegateTest {

    private val page = MiniAppPage(WebApiApplication(7L, "game"))

    @Test
    fun opensTheHostsStoryEditorOnTheAppsStory() {
        val opened = mutableListOf<StoryBoxRequest>()
        // This host records the request and returns Disposable.empty().
        SuperappStoryBridge.host = SuperappStoryBridge { _, request, _ -> opened += request; Disposable.empty() }
        page.bridge.VKWebAppShowStoryBox("""{"background_type": "image", "url": "https://localhost/a.png", "request_id": "s1"}""")
        page.lastEvent()
        val request = opened.single()
        assertEquals(7L, request.appId)
        assertEquals(page.user, request.ownerId)
        assertEquals("https://localhost/a.png", request.storyBox.url)
        assertEquals("s1", request.requestId)
    }

    @Test
    fun refusesWithoutAStoryOrAnEditor() {
        // This host returns null, while the requests below are refused with the codes checked.
        SuperappStoryBridge.host = SuperappStoryBridge { _, _, _ -> null }
        page.bridge.VKWebAppShowStoryBox("""{"background_type": "none"}""")
        // A background_type of "none" fails with code 6.
        assertEquals(6, page.lastErrorCode())
        page.bridge.VKWebAppShowStoryBox("""{"url": "https://localhost/a.png"}""")
        // A request with a url but no background_type fails with code 1.
        assertEquals(1, page.lastErrorCode())
        page.bridge.VKWebAppShowStoryBox(null)
        // A null request fails with code 3.
        assertEquals(3, page.lastErrorCode())
    }
}
