package ru.fp.sdk.corext

import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsJsonTest {
    /** The keys stay hidden (they read as empty), so no settings JSON meets the required fields. */
    @Test
    fun settingsWithoutTheRequiredFieldsOrMalformedGiveNull() {
        assertNull(SettingsJson.parse("v", "{\"${SettingsJson.firstLongKey}\": 1}"))
        assertNull(SettingsJson.parse("v", "{}"))
        assertNull(SettingsJson.parse("v", "not json"))
    }
}
