/*
 * Starts a StoreManager and reads its private store field through reflection until the field is
 * null, the state the test takes to mean that polling has stopped for good.
 */
package games.my.mrgs.internal.store

import games.my.mrgs.MrgsTestRig
import games.my.mrgs.MrgsTestRig.await
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StoreManagerTest {

    @Test
    fun pollingStopsForGoodWhenPlayBillingIsUnavailable() {
        MrgsTestRig.start()
        val manager = StoreManager(RuntimeEnvironment.getApplication())
        val store = StoreManager::class.java.getDeclaredField("store").apply { isAccessible = true }
        manager.onAppStarted()
        await { store.get(manager) == null }
    }
}
