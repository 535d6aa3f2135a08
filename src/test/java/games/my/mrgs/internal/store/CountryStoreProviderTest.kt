/*
 * Asks CountryStoreProvider for the store country code on each platform and checks the failure
 * each one gives on this host, where neither platform can supply a code.
 */
package games.my.mrgs.internal.store

import games.my.mrgs.MRGSPlatform
import games.my.mrgs.MrgsTestRig
import games.my.mrgs.MrgsTestRig.await
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CountryStoreProviderTest {

    private fun request(platform: MRGSPlatform): Result<StoreCountryCode> {
        var result: Result<StoreCountryCode>? = null
        // requestCountryCode suspends, so it runs blocking on its own thread, which leaves the
        // test thread free to poll with await.
        thread { result = runBlocking { CountryStoreProvider.requestCountryCode(platform) } }
        await { result != null }
        return result!!
    }

    @Test
    fun countryCodeNeedsAStoreOfThePlatformThatCanTellIt() {
        MrgsTestRig.start()
        // The AMAZON platform has no supported store here, so the result fails with
        // NoSupportedStoreException.
        assertTrue(request(MRGSPlatform.AMAZON).exceptionOrNull() is NoSupportedStoreException)
        // Play is not on this host: its billing answers unavailable, so there is no code to keep.
        val google = request(MRGSPlatform.ANDROID).exceptionOrNull()
        assertTrue(google.toString(), google is IllegalStateException && google.message!!.contains("not available"))
    }
}
