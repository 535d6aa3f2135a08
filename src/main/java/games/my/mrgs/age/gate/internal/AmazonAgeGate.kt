/*
 * Requests the user's age range from a store content provider on the default dispatcher, passing
 * queryAgeData a URI builder setup with the content scheme, the amzn_test_appstore authority and
 * the getUserAgeData path.
 */
package games.my.mrgs.age.gate.internal

import android.content.Context
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AmazonAgeGate : BaseAgeGate() {
    private companion object {
        const val TAG = "MRGSAmazonAgeGate"
        const val PACKAGE_NAME = "com.amazon"
    }

    override val storePackage: String = PACKAGE_NAME
    override val logTag: String = TAG
    override val platform: MRGSPlatform = MRGSPlatform.AMAZON

    override suspend fun requestAgeRange(context: Context): MRGSAgeRangeResponse = withContext(Dispatchers.Default) {
        queryAgeData(context, platform) { builder ->
            with(builder) {
                scheme("content")
                authority("amzn_test_appstore")
                path("getUserAgeData")
            }
        }
    }
}
