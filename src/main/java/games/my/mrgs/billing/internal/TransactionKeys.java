/*
 * Holds private name constants for the transaction id, user id, timestamp and validation result
 * keys.
 */
package games.my.mrgs.billing.internal;

import org.jetbrains.annotations.NotNull;

public final class TransactionKeys {

  @NotNull
  private static final String transactionIdKey = "transactionId";

  @NotNull
  private static final String userIdKey = "userId";

  @NotNull
  private static final String timestampKey = "timestamp";

  @NotNull
  private static final String validationResultKey = "validationResult";
}
