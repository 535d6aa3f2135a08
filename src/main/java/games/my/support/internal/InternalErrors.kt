package games.my.support.internal

import games.my.support.MGException
import games.my.support.MGSupportErrors

internal object InternalErrors {
    fun createInternalError(message: String): MGException =
        MGException(MGSupportErrors.INTERNAL_ERROR.code, message)
}
