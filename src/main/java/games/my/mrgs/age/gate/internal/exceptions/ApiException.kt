package games.my.mrgs.age.gate.internal.exceptions

/** A store's age API answered with an error code. */
open class ApiException(val code: Int, message: String) : Exception(message)
