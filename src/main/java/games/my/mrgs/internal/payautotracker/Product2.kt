package games.my.mrgs.internal.payautotracker

import org.json.JSONObject

/** A store product's details as sent with a validation request. */
interface Product2 {
    fun toJson(): JSONObject
}
