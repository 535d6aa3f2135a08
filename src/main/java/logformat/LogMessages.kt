package logformat

/** Formats SDK log lines: each message is prefixed with the thread that logged it. */
object LogMessages {
    fun formatMessage(message: String): String = "[${Thread.currentThread().name}] $message"
}
