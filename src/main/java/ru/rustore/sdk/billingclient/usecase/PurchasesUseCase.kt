package ru.rustore.sdk.billingclient.usecase

import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.pay.ApplicationInteractor
import ru.rustore.sdk.pay.model.ApplicationPurchaseResult
import ru.rustore.sdk.pay.model.PackageName

/** Buying through the pay SDK's pay screens. */
public class PurchasesUseCase internal constructor(private val interactor: ApplicationInteractor) {
    public fun purchaseApplication(packageName: String): Task<ApplicationPurchaseResult> =
        interactor.purchase(PackageName(packageName))
}
