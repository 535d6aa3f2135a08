/*
 * Checks that EncryptedPreference.initialize keeps the first preferences instance when it is
 * called again with a different flag. It also checks that the resulting SharedPreferences stores,
 * reads and removes a string. The executor is shut down and awaited before any edit, so whatever
 * work initialization handed to it has finished first.
 */
package com.vk.core.preference.crypto

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EncryptedPreferenceTest {
    @Test
    fun initializeOnceGivesPreferencesThatKeepValues() {
        val context = RuntimeEnvironment.getApplication()
        val executor = Executors.newSingleThreadExecutor()
        EncryptedPreference.initialize(context, executor, true)
        val prefs = EncryptedPreference.sharedPreferences
        // The second call passes false, and assertSame shows that it does not replace the instance
        // created by the first.
        EncryptedPreference.initialize(context, executor, false)
        assertSame(prefs, EncryptedPreference.sharedPreferences)

        executor.shutdown()
        // Waits up to five seconds for the executor's queued tasks to end.
        executor.awaitTermination(5, TimeUnit.SECONDS)
        prefs.edit().putString("token", "t1").apply()
        assertEquals("t1", prefs.getString("token", null))
        // commit() writes synchronously. After the removal, the default "none" is returned in
        // place of the old value.
        prefs.edit().remove("token").commit()
        assertEquals("none", prefs.getString("token", "none"))
    }
}
