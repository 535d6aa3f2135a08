/*
 * Unchecked exception type with no members beyond IllegalStateException.
 */
package games.my.support.internal;

public final class StateException extends IllegalStateException {
}
