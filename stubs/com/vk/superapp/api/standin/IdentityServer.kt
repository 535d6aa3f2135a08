// Stand-in for the identity part of the mini-app platform's API server (the user's personal card:
// phones, emails and addresses under labels), which can't be had: it keeps the card on this machine.
package com.vk.superapp.api.standin

import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.superapp.api.dto.identity.WebIdentityAddress
import com.vk.superapp.api.dto.identity.WebIdentityCard
import com.vk.superapp.api.dto.identity.WebIdentityEmail
import com.vk.superapp.api.dto.identity.WebIdentityLabel
import com.vk.superapp.api.dto.identity.WebIdentityPhone
import io.reactivex.rxjava3.core.Observable

/**
 * One user's personal card. Each added entry gets the next id; editing an id the card lacks is an
 * invalid-parameter error.
 */
class IdentityServer : ApiServer {

    private val labels = HashMap<String, List<WebIdentityLabel>>()
    private val cards = LinkedHashMap<Int, WebIdentityCard>()
    private var nextId = 1

    /** The card's entries, in the order added. */
    val entries: List<WebIdentityCard> get() = synchronized(this) { cards.values.toList() }

    /** Sets the labels the server offers for entries of [type]. */
    fun setLabels(type: String, list: List<WebIdentityLabel>) = synchronized(this) { labels[type] = list }

    private fun <T : WebIdentityCard> save(method: String, card: T): Observable<T> = Observable.fromCallable {
        synchronized(this) {
            if (card.id != 0 && card.id !in cards) throw VKApiExecutionException(100, method, "No entry ${card.id}")
            @Suppress("UNCHECKED_CAST")
            val saved = (if (card.id != 0) card else when (card) {
                is WebIdentityPhone -> card.copy(id = nextId++)
                is WebIdentityEmail -> card.copy(id = nextId++)
                is WebIdentityAddress -> card.copy(id = nextId++)
            }) as T
            cards[saved.id] = saved
            saved
        }
    }

    fun addAddress(label: WebIdentityLabel, specifiedAddress: String, countryId: Int, cityId: Int, postalCode: String) =
        save("identity.addAddress", WebIdentityAddress(label, specifiedAddress, postalCode, specifiedAddress, 0, cityId, countryId))

    fun editAddress(address: WebIdentityAddress) = save("identity.editAddress", address)

    fun addPhone(label: WebIdentityLabel, phone: String) = save("identity.addPhone", WebIdentityPhone(label, phone, 0))

    fun editPhone(phone: WebIdentityPhone) = save("identity.editPhone", phone)

    fun addEmail(label: WebIdentityLabel, email: String) = save("identity.addEmail", WebIdentityEmail(label, email, 0))

    fun editEmail(email: WebIdentityEmail) = save("identity.editEmail", email)

    fun getLabels(type: String): Observable<List<WebIdentityLabel>> = Observable.fromCallable {
        synchronized(this) { labels[type] ?: throw VKApiExecutionException(100, "identity.getLabels", "Unknown type $type") }
    }

    /** The identity.* calls, a label as its id and name; null for another method. */
    override fun call(method: String, params: Map<String, String>): Any? {
        val label by lazy { WebIdentityLabel(params.getValue("label_id").toInt(), params.getValue("label_name")) }
        val id by lazy { params.getValue("id").toInt() }
        return when (method) {
            "identity.addAddress" -> addAddress(label, params.getValue("specified_address"), params.getValue("country_id").toInt(),
                params.getValue("city_id").toInt(), params.getValue("postal_code"))
            "identity.editAddress" -> editAddress(WebIdentityAddress(label, params.getValue("specified_address"), params.getValue("postal_code"),
                params.getValue("full_address"), id, params.getValue("city_id").toInt(), params.getValue("country_id").toInt()))
            "identity.addPhone" -> addPhone(label, params.getValue("phone"))
            "identity.editPhone" -> editPhone(WebIdentityPhone(label, params.getValue("phone"), id))
            "identity.addEmail" -> addEmail(label, params.getValue("email"))
            "identity.editEmail" -> editEmail(WebIdentityEmail(label, params.getValue("email"), id))
            "identity.getLabels" -> getLabels(params.getValue("type"))
            else -> return null
        }.blockingFirst()
    }
}
