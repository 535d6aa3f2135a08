/*
 * Record of one parameter's name, value and flags, visible only inside its module.
 */
package debug

internal data class ParameterInformation(
    val name: String,
    val value: Any?,
    val fromDefault: Boolean,
    val static: Boolean,
    val compared: Boolean,
    val inlineClass: String?,
    val stable: Boolean
)
