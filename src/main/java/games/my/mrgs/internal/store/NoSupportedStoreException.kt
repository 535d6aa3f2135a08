/*
 * An exception type that carries nothing beyond its message.
 */
package games.my.mrgs.internal.store

class NoSupportedStoreException(message: String) : Exception(message)
