/*
 * Immutable record of a place in source code; sourceFile may be null.
 */
package debug

data class SourceLocation(
  val lineNumber: Int,
  val offset: Int,
  val length: Int,
  val sourceFile: String?,
  val packageHash: Int
)
