package ru.rustore.sdk.pay.internal

/**
 * The pay client's services, set when the client starts; the pay screens take theirs from here.
 */
internal object PayClientHolder {
    @Volatile
    var serviceLocator: ServiceLocator? = null
}
