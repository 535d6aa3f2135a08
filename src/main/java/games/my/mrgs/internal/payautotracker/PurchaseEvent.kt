package games.my.mrgs.internal.payautotracker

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

    init {
        init()
    }
}
