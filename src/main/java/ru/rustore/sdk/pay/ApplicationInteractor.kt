/*
 * Buys an application through the pay screen. purchase starts the controller's initializer and
 * writes the package name as the billing target and the chosen theme into holders on the
 * controller. It then launches PayActivity and returns a Task that completes with the first value
 * from the result subject, mapped by PurchaseResultMapper. The target and theme are stored before
 * the activity starts, so the screen can read them from the same controller.
 */
package ru.rustore.sdk.pay

import android.content.Context
import android.content.Intent
import com.safedk.android.utils.Logger
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.pay.internal.BillingTarget
import ru.rustore.sdk.pay.internal.PayController
import ru.rustore.sdk.pay.internal.PurchaseResultMapper
import ru.rustore.sdk.pay.internal.observableToTask
import ru.rustore.sdk.pay.internal.presentation.ui.PayActivity
import ru.rustore.sdk.pay.model.ApplicationPurchaseResult
import ru.rustore.sdk.pay.model.PackageName
import ru.rustore.sdk.pay.model.SdkTheme
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.observable.map
import ru.rustore.sdk.reactive.observable.subscribeOn
import ru.rustore.sdk.reactive.observable.takeFirst

/**
 * Интерактор для покупки приложения
 */
class ApplicationInteractor(private val controller: PayController) {
    /**
     * Покупка приложения
     * @param packageName уникальный идентификатор приложения
     * @param sdkTheme тема SDK [SdkTheme]
     */
    fun purchase(
        packageName: PackageName,
        sdkTheme: SdkTheme = SdkTheme.LIGHT
    ): Task<ApplicationPurchaseResult> =
        controller
            .run {
                // Initialization runs first, before any shared state on the controller is written.
                initializer.start()
                purchaseGateway.purchaseSource.targetStore.target = BillingTarget.ApplicationTarget(packageName)
                themeHolder.themeStore.theme.set(sdkTheme)
                // Открываем экран оплаты в новой задаче с выбранной темой
                val context = activityLauncher.context
                val intent = Intent(context, PayActivity::class.java)
                // NEW_TASK is required because the launcher's context may not be an Activity, and
                // starting an activity from a non-Activity context without this flag fails.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // The theme also travels as an extra under SDK_THEME_TAG, in addition to the copy
                // in the theme store.
                intent.putExtra("SDK_THEME_TAG", sdkTheme)
                startActivityWithLog(context, intent)
                // Only the first emitted result is taken, so the Task completes once per purchase,
                // with observation running on the io dispatcher.
                resultHolder.resultStore.resultSource.resultSubject
                    .observe()
                    .subscribeOn(Dispatchers.io)
                    .takeFirst()
                    .map(PurchaseResultMapper(controller))
            }
            .let { it.observableToTask() }

    companion object {
        /**
         * Логирует вызов и запускает активити, если intent задан
         */
        @JvmStatic
        fun startActivityWithLog(context: Context, intent: Intent?) {
            // The fixed message is logged on every call, even when intent is null; a null intent
            // then returns without starting anything.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

}
