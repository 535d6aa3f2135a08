package games.my.mrgs.authentication.mygames.internal.api

import games.my.mrgs.internal.api.exceptions.MRGSHttpException

/** The server's 410: the session token from the login page was already exchanged once. */
class SessionTokenAlreadyUsedException(message: String) : MRGSHttpException(410, message)
