/*
 * Turns a user JSON object into an MRGSUser. parseUser reads user_id and the nested profile_fields
 * object, and the private helpers reshape birthday, full name and gender before the builder
 * assembles the user.
 */
package games.my.mrgs.authentication.mygames.internal.api

import games.my.mrgs.MRGSLog
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.authentication.internal.AuthUser
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

object ParseUtils {

    private fun parseBirthday(data: JSONObject): String {
        val birthday = data.optString("birthday")
        // A missing value or the "0000-00-00" placeholder gives an empty string without logging.
        if (birthday.isNullOrEmpty() || birthday == "0000-00-00") return ""

        // Reformats from year-first to day-first, so "1990-04-07" becomes "07.04.1990"; any parse
        // failure is logged and gives "".
        return try {
            val sdf1 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val d = sdf1.parse(birthday)
            val sdf2 = SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH)
            d?.let(sdf2::format) ?: ""
        } catch (e: Exception) {
            MRGSLog.error("ParseUtils#parseBirthday failed: $e")
            ""
        }
    }

    private fun parseFullName(data: JSONObject): String {
        val firstName = data.optString("first_name", "")
        // Both names are required, so first name "Ann" with no last name gives "" rather than
        // "Ann".
        if (firstName.isNullOrEmpty()) return ""
        val lastName = data.optString("last_name", "")
        if (lastName.isNullOrEmpty()) return ""
        return "$firstName $lastName"

    }

    private fun parseGender(data: JSONObject): String {
        // A missing gender counts as "u", and every value other than "m" and "u" maps to "female".
        val gender = data.optString("gender", "u")
        return when (gender) {
            "m" -> "male"
            "u" -> "unknown"
            else -> "female"
        }
    }

    fun parseUser(data: JSONObject): MRGSUser {
        // A missing user_id becomes "-1", and a missing profile_fields becomes an empty object, so
        // every field falls back to its default.
        val userId = data.optString("user_id", "-1")
        val userInfo = data.optJSONObject("profile_fields") ?: JSONObject()
        return AuthUser.builder(userId, "mygames")
            .withNickName(userInfo.optString("nickname", ""))
            .withFirstName(userInfo.optString("first_name", ""))
            .withLastName(userInfo.optString("last_name", ""))
            .withFullName(parseFullName(userInfo))
            .withGender(parseGender(userInfo))
            .withBirthDate(parseBirthday(userInfo))
            .build()
    }
}
