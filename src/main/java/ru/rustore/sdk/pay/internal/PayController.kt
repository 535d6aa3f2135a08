package ru.rustore.sdk.pay.internal

import android.content.Context
import java.util.concurrent.atomic.AtomicReference
import ru.rustore.sdk.pay.model.SdkTheme
import ru.rustore.sdk.reactive.subject.MutableSubject

/**
 * Holds what one pay client shares between the API and its screens: the billing target, the
 * theme, the context that starts the screens and the channel their result comes back on.
 */
public class PayController internal constructor(
    context: Context,
    internal val api: HttpClientConfig,
) {
    public constructor(context: Context) : this(context, HttpClientConfig(BillingService(), ResponseDeserializer()))

    internal val initializer = PayInitializer(this)
    internal val purchaseGateway = PurchaseGateway(PurchaseSource(BillingTargetStore()))
    internal val themeHolder = ThemeHolder(ThemeStore(AtomicReference(SdkTheme.LIGHT)))
    internal val activityLauncher = ActivityLauncher(context.applicationContext ?: context)
    internal val resultHolder = ResultHolder(ResultStore(ResultSource(MutableSubject())))
}

/** Makes this controller the one that the pay screens find. */
internal class PayInitializer(private val controller: PayController) {
    fun start() {
        if (PayClientHolder.serviceLocator?.payController !== controller) {
            PayClientHolder.serviceLocator = ServiceLocator(controller)
        }
    }
}

internal class BillingTargetStore {
    @Volatile
    var target: BillingTarget? = null
}

internal class PurchaseSource(val targetStore: BillingTargetStore)

internal class PurchaseGateway(val purchaseSource: PurchaseSource)

internal class ThemeStore(val theme: AtomicReference<SdkTheme>)

internal class ThemeHolder(val themeStore: ThemeStore)

internal class ActivityLauncher(val context: Context)

internal class ResultSource(val resultSubject: MutableSubject<PurchaseResult>)

internal class ResultStore(val resultSource: ResultSource)

internal class ResultHolder(val resultStore: ResultStore)
