/*
 * Distinct wrapper types keep, say, a PurchaseId from being passed where an InvoiceId is expected;
 * as data classes, wrappers of equal values are equal, and Serializable lets them go into a
 * Bundle.
 */
package ru.rustore.sdk.pay.model

import java.io.Serializable

/** Typed values of the pay API: each wraps one raw value. */
public data class PurchaseId(val value: String) : Serializable

public data class InvoiceId(val value: String) : Serializable

public data class OrderId(val value: String) : Serializable

public data class ProductId(val value: String) : Serializable

public data class PackageName(val value: String) : Serializable

public data class Url(val value: String) : Serializable

public data class Price(val value: Int) : Serializable

public data class AmountLabel(val value: String) : Serializable

public data class Currency(val value: String) : Serializable

public data class Description(val value: String) : Serializable
