/*
 * Holds one language's consent-page strings, read from a JSON object, and can be passed between
 * components as a Parcelable. Only the JSON text is written to the parcel. The parcel constructor
 * parses that text back, so every field is read again from the same keys on the receiving side.
 * Absent keys become empty strings.
 */
package games.my.mrgs.gdpr.internal

import android.os.Parcel
import android.os.Parcelable

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

internal class Localization(private val json: JSONObject) : Parcelable {

    @Throws(JSONException::class)
    constructor(parcel: Parcel) : this(JSONObject(checkNotNull(parcel.readString())))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(json.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lowercased with the root locale so that checks such as "ko" in HtmlPageBuilder do not depend
     * on the device locale.
     */
    val language: String = json.optString("language").lowercase(Locale.ROOT)
    val header: String = json.optString("gdpr_header")
    val updateHeader: String = json.optString("gdpr_update_header")
    val text: String = json.optString("gdpr_text")
    val updateText: String = json.optString("gdpr_update_text")
    val updateCheckBox: String = json.optString("gdpr_update_check_box")
    val advertisingText: String = json.optString("gdpr_advertising_text")
    val advertisingCheckBox: String = json.optString("gdpr_advertising_check_box")
    val submitButton: String = json.optString("gdpr_submit_button")
    val continueButton: String = json.optString("gdpr_continue_button")
    val publisherUpdateText : String = json.optString("gdpr_publisher_update_text")

    companion object CREATOR : Parcelable.Creator<Localization> {
        override fun createFromParcel(parcel: Parcel): Localization {
            return Localization(parcel)
        }

        override fun newArray(size: Int): Array<Localization?> {
            return arrayOfNulls(size)
        }
    }

}
