/*
 * Checks VKWebAppTranslate against a two-phrase book on the server. Texts may be a JSON array or a
 * comma-separated string, translations keep input order, and source_lang is "en". A null request,
 * a numeric texts value, and a target language with no phrases all fail.
 */
package com.vk.superapp.browser.internal.bridges.js.features

import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.api.standin.MiniAppApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsTranslationsDelegateTest {

    /** The platform's translations: a small phrase book from English into Russian; other languages fail. */
    private val server = MiniAppApiServer(UserId(42L), "+70001112233").apply {
        addPhrase("en", "Play", "ru", "Играть")
        addPhrase("en", "Exit", "ru", "Выход")
    }
    /**
     * The page's translate calls are answered by this server.
     */
    private val page = MiniAppPage(WebApiApplication(7L, "game"), server)

    @Test
    fun translatesAnArrayOrAListAndRefusesBadRequests() {
        var event = page.awaitEvent { page.bridge.VKWebAppTranslate("""{"texts": ["Play", "Exit"], "translation_language": "ru"}""") }
        assertEquals("VKWebAppTranslateResult", event.getString("type"))
        // The array ["Play", "Exit"] comes back in the same order, as ["Играть", "Выход"].
        assertEquals("""["Играть","Выход"]""", event.getJSONObject("data").getJSONArray("texts").toString())
        assertEquals("en", event.getJSONObject("data").getString("source_lang"))

        // The string "Exit,,Play" yields exactly two translations. The empty piece between the
        // double comma is dropped, and the order of the pieces is kept.
        event = page.awaitEvent { page.bridge.VKWebAppTranslate("""{"texts": "Exit,,Play", "translation_language": "ru"}""") }
        assertEquals("""["Выход","Играть"]""", event.getJSONObject("data").getJSONArray("texts").toString())

        page.bridge.VKWebAppTranslate(null)
        event = page.lastEvent()
        assertEquals("VKWebAppTranslateFailed", event.getString("type"))
        // The code for a null request is kept to compare with the next failure.
        val missing = page.lastErrorCode()

        page.bridge.VKWebAppTranslate("""{"texts": 5, "translation_language": "ru"}""")
        // A number as texts fails with a different code than a null request.
        assertFalse(missing == page.lastErrorCode())

        // Target "de" has no phrases, so the server fails the request; awaitEvent waits for that
        // answer to reach the page.
        event = page.awaitEvent { page.bridge.VKWebAppTranslate("""{"texts": ["Play"], "translation_language": "de"}""") }
        assertEquals("VKWebAppTranslateFailed", event.getString("type"))
    }
}
