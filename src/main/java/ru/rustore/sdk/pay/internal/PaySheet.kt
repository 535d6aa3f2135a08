package ru.rustore.sdk.pay.internal

import android.content.Context
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import ru.ok.tracer.lite.TracerLite
import ru.rustore.sdk.pay.model.Description
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.subject.MutableSubject

/** What the pay sheet shows: a spinner, or the purchase with its payment methods. */
internal sealed interface PaySheetState {
    object Loading : PaySheetState

    data class Content(
        val productPurchase: PaySheetPurchase,
        val methods: List<PaymentMethodItem>,
        val selectedMethod: PaymentMethod?,
        val productImageUrl: Url,
        val productTitle: Description,
    ) : PaySheetState
}

/** One row of the pay sheet's method list. */
internal data class PaymentMethodItem(val paymentMethod: PaymentMethod, val selected: Boolean)

/** The purchase that the pay sheet pays. */
internal data class PaySheetPurchase(
    val purchaseId: PurchaseId,
    val invoiceId: InvoiceId,
    val orderId: OrderId?,
    val productId: ProductId,
    val productType: ProductType,
    val purchaseType: PurchaseType?,
    val isSubscription: Boolean,
    val details: PurchaseDetails,
    /** The user's consent to the payment provider's offer, when the provider asks for one. */
    val pspConsentStatus: ConsentStatus?,
)

internal data class PurchaseDetails(val quantity: Int)

/** The payment method chosen on any pay screen, shared between them. */
internal class PaymentMethodState {
    @Volatile
    var selected: PaymentMethod? = null
    val subject = MutableSubject<PaymentMethod>()
}

/** The billing target of the purchase being made. */
internal class ActivePurchaseStorage(val purchase: BillingTargetStore)

internal class ActivePurchaseStateRepository(val storage: ActivePurchaseStorage)

/** Sends payment requests for a purchase to the payment API. */
internal class PaymentRepository(private val api: HttpClientConfig, val productPurchaseHolder: ProductPurchaseHolder) {
    fun post(purchaseId: PurchaseId, action: String, body: JSONObject): Single<JSONObject> =
        Single.from<ApiRequest> { ApiRequest.ApiRequestData("api/v1/purchases/${purchaseId.value}/$action", body.toString()) }
            .flatMap(ApiRequestExecutor(api))
}

/** Where purchase results are published. */
internal class PurchaseEventRepository(val resultSource: ResultSource)

/** The invoice of the last created product purchase. */
internal class InvoiceRepository(val cache: CachedProductPurchaseDataSource)

/** An SBP payment waiting in the bank's app under its binding. */
internal data class SbpBinding(val bindingId: BindingId, val purchaseId: PurchaseId)

/** Starts an SBP payment of an invoice. */
internal class PurchaseActionInteractor(private val repository: PaymentRepository) {
    fun pay(purchaseId: PurchaseId, invoiceId: InvoiceId): Single<SbpBinding> =
        repository.post(purchaseId, "sbp", JSONObject().put("invoiceId", invoiceId.value))
            .map { SbpBinding(BindingId(it.getString("bindingId")), purchaseId) }
}

/** A payment that must go on at the given address. */
internal class PaymentUrlException(val url: Url) : RuntimeException("Payment continues at ${url.value}")

/** Carries the pay SDK's own crash reporter. */
internal class Logger2(val tracer: TracerLite)

internal class AnalyticsSender {
    fun logEvent(name: String, params: Map<String, String>) {
        Log.i("PaymentAnalytics", "$name $params")
    }
}

/** Parameters sent with every analytics event. */
internal class GeneralAnalyticsParametersFactory(private val context: Context) {
    fun provide(): Map<String, String> = mapOf("packageName" to context.packageName, "sdk" to "pay")
}

internal class AnalyticsReporter(val eventLogger: AnalyticsSender, val paramsProvider: GeneralAnalyticsParametersFactory)

internal enum class AnalyticsProductType(val value: String) {
    APPLICATION("application"),
    CONSUMABLE("consumable"),
    NON_CONSUMABLE("non_consumable"),
    SUBSCRIPTION("subscription"),
}

internal object AnalyticsMapper {
    fun toAnalyticsProductType(type: ProductType): AnalyticsProductType = AnalyticsProductType.valueOf(type.name)

    fun methodType(method: PaymentMethod): String = when (method) {
        PaymentMethod.CardPayment -> "card"
        is PaymentMethod.RemoveBinding -> "saved_card"
        PaymentMethod.InstalmentPayment -> "instalments"
        is PaymentMethod.BankPayment -> "bank"
        PaymentMethod.ExternalPayment -> "external"
        PaymentMethod.SbpPayment -> "sbp"
        PaymentMethod.CashPayment -> "cash"
        is PaymentMethod.Option -> "mobile"
        is PaymentMethod.UnsupportedPayment -> method.type
    }
}

internal object AnalyticsParams {
    fun putPurchaseParams(
        params: MutableMap<String, String>,
        paymentSource: String,
        productType: String,
        invoiceId: InvoiceId,
        invoiceIdKey: String,
    ) {
        params["paymentSource"] = paymentSource
        params["productType"] = productType
        params[invoiceIdKey] = invoiceId.value
    }
}

/** Loads the payment methods of a created purchase and builds the sheet's content from them. */
internal class ProductPurchaseFlatMapper(private val vm: PaySheetViewModel) :
    (ProductPurchaseResult) -> Single<PaySheetState.Content> {

    override fun invoke(result: ProductPurchaseResult): Single<PaySheetState.Content> = vm.paymentRepository
        .post(result.purchaseId, "methods", JSONObject().put("invoiceId", result.invoiceId.value))
        .map { json ->
            val title = Description(json.getString("title"))
            val icon = Url(json.getString("icon"))
            // The saved-card screen pays the subscription update through the product holder.
            vm.paymentRepository.productPurchaseHolder.purchase =
                ProductPurchase(result.purchaseId, result.invoiceId, PurchaseItem.SubscriptionItem(title, icon))
            val methods = json.getJSONArray("paymentMethods")
            val purchase = PaySheetPurchase(
                purchaseId = result.purchaseId,
                invoiceId = result.invoiceId,
                orderId = json.optString("orderId").ifEmpty { null }?.let(::OrderId),
                productId = result.productId,
                productType = result.productType,
                purchaseType = PurchaseType.entries.firstOrNull { it.name == result.purchaseType.name },
                isSubscription = result.purchaseType == ProductPurchaseType.SUBSCRIPTION,
                details = PurchaseDetails(json.optInt("quantity", 1)),
                pspConsentStatus = json.optString("pspConsentStatus").ifEmpty { null }?.let(ConsentStatus::valueOf),
            )
            val items = (0 until methods.length()).map { PaymentMethodItem(paymentMethod(methods.getJSONObject(it)), false) }
            PaySheetState.Content(purchase, items, null, icon, title)
        }

    private fun paymentMethod(json: JSONObject): PaymentMethod = when (val type = json.getString("type")) {
        "CARD" -> PaymentMethod.CardPayment
        "SAVED_CARD" -> PaymentMethod.RemoveBinding(json.getString("bindingId"))
        "INSTALMENTS" -> PaymentMethod.InstalmentPayment
        "BANK" -> PaymentMethod.BankPayment(BindingId(json.getString("bindingId")), Bank(json.getString("bankName")))
        "EXTERNAL" -> PaymentMethod.ExternalPayment
        "SBP" -> PaymentMethod.SbpPayment
        "CASH" -> PaymentMethod.CashPayment
        "OTHER" -> PaymentMethod.Option(json.getString("id"))
        else -> PaymentMethod.UnsupportedPayment(type)
    }
}

internal class SubscribeSuccess(private val vm: PaySheetViewModel) : (PaySheetState.Content) -> Unit {
    override fun invoke(content: PaySheetState.Content) {
        vm.state.value = content
        // A denied consent to the payment provider's offer is asked again over the sheet.
        val purchase = content.productPurchase
        if (purchase.pspConsentStatus == ConsentStatus.DENIED) {
            vm.paymentResultRouter.navigator.openPspConsent(ConsentStatus.DENIED, purchase.purchaseId)
        }
    }
}

internal class SubscribeErrorHandler(private val vm: PaySheetViewModel) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = vm.handleError(error)
}

/** A method chosen elsewhere becomes the sheet's selection, on the main thread. */
internal class StateObserver(private val vm: PaySheetViewModel) : (PaymentMethod) -> Unit {
    override fun invoke(method: PaymentMethod) = Dispatchers.main.execute {
        if ((vm.state.value as? PaySheetState.Content)?.selectedMethod != method) vm.selectPaymentMethod(method)
    }
}

/** The card payment page is opened once the service hands it out. */
internal class PayProceedSuccess(private val vm: PaySheetViewModel) : (Url) -> Unit {
    override fun invoke(url: Url) = vm.paymentResultRouter.navigator.openUrl(url)
}

internal class PayProceedError(private val vm: PaySheetViewModel) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = vm.handleError(error)
}

/** An SBP payment goes on in the bank's binding screen. */
internal class UnbindSuccess(private val vm: PaySheetViewModel) : (SbpBinding) -> Unit {
    override fun invoke(binding: SbpBinding) = vm.paymentResultRouter.navigator.openBank(binding.bindingId, binding.purchaseId)
}

internal class UnbindError(private val vm: PaySheetViewModel) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = vm.handleError(error)
}

/** The pay SDK's own log. */
internal class PayLogger {
    fun log(message: String) {
        Log.w("RuStorePay", message)
    }
}

/** The log of mobile phone account payments. */
internal class MobilePhonePaymentLogger {
    fun logError(message: String) {
        Log.e("RuStorePay", message)
    }
}

/** Handles an error of a pay screen. */
internal interface PayErrorHandler {
    fun handleError(error: Throwable)
}

/** The subscriptions a pay screen keeps until it is cleared. */
internal class DisposableHolder {
    val disposables: MutableList<Disposable> = CopyOnWriteArrayList()
}

/** The payment session in use, once the service has given one. */
internal class SessionStore {
    val sessionReference = AtomicReference<PaymentConfig?>()
}

internal class SessionHost(val sessionStore: SessionStore, val brandingHolder: PurchaseBrandingDataSource)

/** Where the SDK's build settings are read from; FallbackHostsResolver holds it. */
internal class BuildConfigProvider

/** The name StorageRepositoryHolder gives the SDK's preferences storage. */
internal typealias StorageRepository = SharedPreferencesStorage
