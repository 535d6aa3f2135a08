package ru.rustore.sdk.billingclient.utils.pub

import android.app.Application
import android.content.Intent
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLoggerFactory
import ru.rustore.sdk.billingclient.usecase.ProductsUseCase
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase

/**
 * Сразу после инициализации RuStoreBillingClient можно пользоваться use case через это поле.
 */
@Deprecated(DEPRECATED_MESSAGE, ReplaceWith(REPLACE_WITH_FACTORY_CREATE, IMPORT_FACTORY))
val RuStoreBillingClient.Companion.products: ProductsUseCase
    get() = RuStoreBillingClientFactory.singleton
        .products

/**
 * Сразу после инициализации RuStoreBillingClient можно пользоваться use case через это поле.
 */
@Deprecated(DEPRECATED_MESSAGE, ReplaceWith(REPLACE_WITH_FACTORY_CREATE, IMPORT_FACTORY))
val RuStoreBillingClient.Companion.purchases: PurchasesUseCase
    get() = RuStoreBillingClientFactory.singleton
        .purchases

/**
 * Единая точка входа
 *
 * @param application - контекст приложения
 * @param consoleApplicationId - уникальный идентификатор приложения, получаемый в консоли разработчика
 * @param deeplinkScheme - deeplink, используемый для вызова приложения со страницы совершения внешнего платежа
 * @param loggerFactory - создание логгера для целей отладки
 * @param debugLogs - включение/выключение логгера для целей отладки
 */
@Deprecated(DEPRECATED_MESSAGE, ReplaceWith(REPLACE_WITH_FACTORY_CREATE, IMPORT_FACTORY))
@JvmOverloads
fun RuStoreBillingClient.Companion.init(
    application: Application,
    consoleApplicationId: String,
    deeplinkScheme: String,
    loggerFactory: ExternalPaymentLoggerFactory? = null,
    debugLogs: Boolean = false
) = RuStoreBillingClientFactory.init(
    context = application,
    consoleApplicationId = consoleApplicationId,
    deeplinkScheme = deeplinkScheme,
    loggerFactory = loggerFactory,
    debugLogs = debugLogs
)

/**
 * Точка возврата на стороне приложения
 *
 * @param intent - данные возвращаемого значения
 */
@Deprecated(DEPRECATED_MESSAGE, ReplaceWith(REPLACE_WITH_FACTORY_CREATE, IMPORT_FACTORY))
fun RuStoreBillingClient.Companion.onNewIntent(
    intent: Intent?
) = RuStoreBillingClientFactory.singleton
    .onNewIntent(intent)

/**
 * The IDE inserts this expression when a deprecated call is replaced. All four members share it,
 * so replacing products, purchases or onNewIntent also produces a create call. `context` matches
 * no parameter name here and stays literal; the quoted values are placeholders to edit.
 */
private const val REPLACE_WITH_FACTORY_CREATE = "RuStoreBillingClientFactory.create" +
    "(context, \"consoleApplicationId\", \"deeplinkScheme\", { tag -> PaymentLogger(tag) }, true)"
/**
 * This message appears with every deprecation warning in this file.
 */
private const val DEPRECATED_MESSAGE = "Создавайте RuStoreBillingClient через create()," +
    " без необходимости использовать singleton."
/**
 * The IDE adds this import with the replacement so that create resolves. All three are const val
 * because annotation arguments must be compile-time constants.
 */
private const val IMPORT_FACTORY = "ru.rustore.sdk.billingclient.RuStoreBillingClientFactory"
