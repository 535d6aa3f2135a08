/*
 * Tests MRGSVKId across the rig's first start. Before start, getAccessToken never answers and
 * isLoggedIn is false. After start, SuperappKit is initialized with a DefaultSuperappApi, and
 * getAccessToken answers NOT_LOGGED_IN. The test depends on this process not having started the
 * module yet.
 */
package games.my.mrgs.authentication.vkid

import com.vk.superapp.SuperappKit
import com.vk.superapp.api.contract.DefaultSuperappApi
import com.vk.superapp.bridges.SuperappBridges
import games.my.mrgs.MRGSError
import games.my.mrgs.MrgsTestRig
import games.my.mrgs.authentication.MRGSAuthenticationError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Its own class (a process of its own): the placeholder answers only before the first start. */
@RunWith(RobolectricTestRunner::class)
class MRGSVKIdStartTest {
    @Test
    fun theModuleReplacesThePlaceholderWhenTheServiceStarts() {
        val answers = mutableListOf<Any?>()
        // Before start the callback is never called, so answers stays empty.
        MRGSVKId.getInstance().getAccessToken { token, error -> answers += token ?: error }
        assertEquals(emptyList<Any?>(), answers)
        assertFalse(MRGSVKId.getInstance().isLoggedIn)

        MrgsTestRig.start()
        assertTrue(SuperappKit.isInitialized())
        assertTrue(SuperappBridges.getSuperappApi() is DefaultSuperappApi)
        MRGSVKId.getInstance().getAccessToken { token, error -> answers += token ?: error }
        assertEquals(MRGSAuthenticationError.NOT_LOGGED_IN.code, (answers.single() as MRGSError).errorCode)
    }
}
