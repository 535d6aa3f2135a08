@file:JvmName("RequireNotEmpty")

package games.my.mrgs.internal.utils

/** The string itself, or IllegalArgumentException when it is null or empty. */
fun String?.requireNotEmpty(): String = requireNotEmpty(this) { "value cannot be null or empty" }

inline fun requireNotEmpty(value: String?, lazyMessage: () -> Any): String {
    require(!value.isNullOrEmpty(), lazyMessage)
    return value!!
}
