package games.my.support

/**
 * Settings for [MGSupport.initialize]. [host] is the support server: a bare host (with an optional
 * port) for https, or a base URL with its own scheme.
 */
class MGSupportParams {
    var debuggable: Boolean = false
    var host: String = "localhost"
    var centrifugeEnabled: Boolean = true
    var canResetConnectionAttemptsToCentrifuge: Boolean = false
}
