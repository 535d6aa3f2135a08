/*
 * Calls BaseAgeGate.requestAgeRange for each store platform and checks the range or error code
 * returned. Store packages are installed in Robolectric's package manager, and the test sets the
 * accounts the age providers report. With no store installed, every platform gives -2. A SAMSUNG
 * store whose version metadata is 0.5 gives -6, and an AMAZON provider with no account gives -1.
 * An account aged 14 with approval gives SUPERVISED 13 to 15, 16 with no approval flag gives
 * SUPERVISED_APPROVAL_PENDING 16 to 17, and 30 gives VERIFIED from 18.
 */
package games.my.mrgs.age.gate.internal

import agestores.AmazonAgeProvider
import agestores.SamsungAgeProvider
import agestores.StoreAccount
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.MrgsTestRig.await
import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AgeGateTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The accounts are static fields, so they are cleared after each test to keep one test's
     * account out of the next.
     */
    @After
    fun signOut() {
        AgeSignalsManagerFactory.account = null
        SamsungAgeProvider.account = null
        AmazonAgeProvider.account = null
    }

    /**
     * Turns the callback into a return value by polling with MrgsTestRig.await, which also runs
     * the main looper meanwhile.
     */
    private fun request(platform: MRGSPlatform): Pair<MRGSAgeRangeResponse?, MRGSError?> {
        var answer: Pair<MRGSAgeRangeResponse?, MRGSError?>? = null
        BaseAgeGate.requestAgeRange(app, platform) { range, error -> answer = range to error }
        await { answer != null }
        return answer!!
    }

    /**
     * With a version, the store's application metadata carries it under
     * <package>.AccountabilityActProvider.version; without one, there is no metadata Bundle at
     * all.
     */
    private fun installStore(packageName: String, ageApiVersion: Float? = null) {
        val info = PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                metaData = ageApiVersion?.let { Bundle().apply { putFloat("$packageName.AccountabilityActProvider.version", it) } }
            }
        }
        shadowOf(app.packageManager).installPackage(info)
    }

    @Test
    fun googlePlayGivesASupervisedTeensRange() {
        installStore("com.android.vending")
        AgeSignalsManagerFactory.account = StoreAccount(14, true, "2025-03-01")
        val range = request(MRGSPlatform.ANDROID).first!!
        assertEquals(MRGSAgeRangeLegalStatus.SUPERVISED, range.legalStatus)
        assertEquals(13 to 15, range.ageLower to range.ageUpper)
        // The account's approval date string must come back as epoch milliseconds.
        assertEquals(1740787200000L, range.mostRecentApprovalDate)
    }

    @Test
    fun missingOrOldStoresAreReportedWithTheirCodes() {
        assertEquals(-2, request(MRGSPlatform.ANDROID).second!!.errorCode)
        assertEquals(-2, request(MRGSPlatform.SAMSUNG).second!!.errorCode)
        assertEquals(-2, request(MRGSPlatform.AMAZON).second!!.errorCode)
        installStore("com.sec.android.app.samsungapps", 0.5f)
        assertEquals(-6, request(MRGSPlatform.SAMSUNG).second!!.errorCode)
    }

    @Test
    fun galaxyStoreAndAmazonGiveTheirAccountsRanges() {
        installStore("com.sec.android.app.samsungapps", 1f)
        // The provider is registered under the store's authority before the request, so the
        // request can reach SamsungAgeProvider.
        Robolectric.setupContentProvider(SamsungAgeProvider::class.java, "com.sec.android.app.samsungapps.provider.ASAA")
        SamsungAgeProvider.account = StoreAccount(16, null, null)
        val samsung = request(MRGSPlatform.SAMSUNG).first!!
        assertEquals(MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING to (16 to 17),
            samsung.legalStatus to (samsung.ageLower to samsung.ageUpper))

        Robolectric.setupContentProvider(AmazonAgeProvider::class.java, "amzn_test_appstore")
        assertEquals(-1, request(MRGSPlatform.AMAZON).second!!.errorCode)
        AmazonAgeProvider.account = StoreAccount(30, null, null)
        val amazon = request(MRGSPlatform.AMAZON).first!!
        assertEquals(MRGSAgeRangeLegalStatus.VERIFIED to 18, amazon.legalStatus to amazon.ageLower)
    }
}
