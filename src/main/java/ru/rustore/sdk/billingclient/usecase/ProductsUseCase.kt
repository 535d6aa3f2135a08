package ru.rustore.sdk.billingclient.usecase

import ru.rustore.sdk.pay.ProductInteractor

/** The app's products, held by the pay SDK's product interactor. */
public class ProductsUseCase internal constructor(private val interactor: ProductInteractor)
