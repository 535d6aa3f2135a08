/*
 * Carries the products and receipt of one purchase plus optional device, app and user identifiers,
 * all null until set. The init lambda runs with the new event as receiver at the end of
 * construction, so callers can fill fields inline; the extension setters below assign the same
 * fields afterwards.
 */
package games.my.mrgs.internal.payautotracker

typealias PurchaseData = PurchaseEvent

/** One purchase to validate, with the device, app and user data sent along. */
class PurchaseEvent(
    val products: List<Product2>,
    val receipt: PurchaseReceipt,
    init: PurchaseEvent.() -> Unit = {},
) {
    var userId: String? = null
    var appsflyerId: String? = null
    var deviceId: String? = null
    var idfa: String? = null
    var idfv: String? = null
    var country: String? = null
    var installerSource: String? = null

    // Runs after the property initializers above, so values set in the block are not reset to
    // null.
    init {
        init()
    }
}

fun PurchaseEvent.setUserId(userId: String?) { this.userId = userId }
fun PurchaseEvent.setAppsflyerId(appsflyerId: String?) { this.appsflyerId = appsflyerId }
fun PurchaseEvent.setDeviceId(deviceId: String?) { this.deviceId = deviceId }
fun PurchaseEvent.setIdfa(idfa: String?) { this.idfa = idfa }
fun PurchaseEvent.setIdfv(idfv: String?) { this.idfv = idfv }
fun PurchaseEvent.setCountry(country: String?) { this.country = country }
fun PurchaseEvent.setInstallSource(installSource: String?) { installerSource = installSource }
