/*
 * Phone helpers for splitting a number by country code, lazily building one shared PhoneNumberUtil
 * whose metadata comes from app assets, as-you-type formatting with optional prefix rewriting, and
 * masking '*' characters. formatPhone takes its default formatter from getPhoneNumberUtil, so its
 * first call without a formatter builds the shared util.
 */
package com.vk.auth.utils

import android.content.Context
import com.google.i18n.phonenumbers.AsYouTypeFormatter
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.b_2
import com.vk.auth.enterphone.choosecountry.Country
import com.google.i18n.phonenumbers.MetadataLoader as MetadataStreamLoader
import java.io.InputStream

internal object VkPhoneFormatUtils {

    @Volatile
    private var phoneNumberUtil: PhoneNumberUtil? = null

    fun splitCountryAndNumber(
        countries: Collection<Country>,
        phone: String
    ): Pair<Country?, String> {
        // Non-digits are dropped first, so "+1 242 555-0100" becomes "12425550100". With codes "1"
        // and "1242" both matching, "1242" is chosen and "5550100" remains; with no match, the
        // country is null and all digits are returned.
        val normalizedPhone = PhoneNumberUtil.normalizeDigitsOnly(phone)
        // Из подходящих по префиксу стран берётся страна с самым длинным кодом
        val country = countries
            .filter {
                normalizedPhone.startsWith(prefix = it.phoneCode)
            }
            .maxByOrNull { it.phoneCode.length }

        val phoneWithoutCode = if (country != null) {
            normalizedPhone.substring(country.phoneCode.length)
        } else {
            normalizedPhone
        }

        return Pair(country, phoneWithoutCode)
    }

    fun getPhoneNumberUtil(context: Context): PhoneNumberUtil {
        var instance = phoneNumberUtil
        // The volatile field is read again under the lock, and b_2.a runs on the new instance
        // before the field is set, so no thread sees the instance before that call.
        if (instance == null) synchronized(this) {
            instance = phoneNumberUtil
            if (instance == null) {
                val newInstance = PhoneNumberUtil.createInstance(MetadataLoader(context))
                b_2.a(newInstance)
                phoneNumberUtil = newInstance
                instance = newInstance
            }
        }

        return instance!!
    }

    inline fun formatPhone(
        context: Context,
        phone: String,
        formatter: AsYouTypeFormatter = getPhoneNumberUtil(context).getAsYouTypeFormatter(""),
        clearFormatter: Boolean = false,
        mode: PhoneFormatterMode = PhoneFormatterMode.DEFAULT
    ): String {
        var phoneForFormatting = phone
        // Only the first matching prefix is rewritten: in RUSSIAN_SPECIFIC, "89001234567" becomes
        // "+79001234567", and DEFAULT changes nothing.
        for (prefix in mode.prefixes) {
            if (phoneForFormatting.startsWith(prefix)) {
                phoneForFormatting = phoneForFormatting.replaceFirst(prefix, mode.replacement)
                break
            }
        }
        var phoneFormatting = ""
        var isIncorrectFormat = false
        try {
            for (char in phoneForFormatting) {
                if (
                    char.isDigit() ||
                    char == '+' // Не убираем знак +, других кейсов нет
                ) {
                    // inputDigit returns the whole formatted text so far, so the last result is
                    // the answer; any character other than a digit or '+' is skipped.
                    val newPhone = runCatching { formatter.inputDigit(char) }.getOrNull()
                    if (newPhone == null) {
                        isIncorrectFormat = true
                        break
                    }
                    phoneFormatting = newPhone
                }
            }
        } finally {
            // Clearing lets a caller-supplied formatter be reused; without it, the next call
            // continues from the digits already entered.
            if (clearFormatter) runCatching { formatter.clear() }
        }
        // On any formatter failure, the input is returned with its prefix rewritten but otherwise
        // unformatted.
        if (isIncorrectFormat) return phoneForFormatting
        return phoneFormatting
    }

    fun maskWithDots(phone: String?): String? {
        return phone?.replace('*', '\u00b7') // "·"
    }

    fun maskWithBullets(phone: String?): String? {
        return phone?.replace('*', '\u2022') // "•"
    }

    private class MetadataLoader(context: Context) : MetadataStreamLoader {

        private val context: Context = context.applicationContext

        override fun loadMetadata(metadataFileName: String): InputStream? {
            return try {
                // Only the last path segment is looked up under phone-metadata/ in assets; if that
                // throws, the full name is tried as a class resource.
                val fileName = metadataFileName.split('/').last()
                context.assets.open("phone-metadata/${fileName}")
            } catch (e: Exception) {
                MetadataLoader::class.java.getResourceAsStream(metadataFileName)
            }
        }
    }

    internal enum class PhoneFormatterMode(val prefixes: List<String>, val replacement: String) {
        DEFAULT(emptyList(), ""),
        RUSSIAN_SPECIFIC(listOf("7", "8"), "+7"),
    }
}
