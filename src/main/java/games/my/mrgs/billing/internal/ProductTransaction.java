/*
 * Abstract transaction that adds a required SKU, a sandbox flag that subclasses must supply, and a
 * second payload that is null unless a subclass overrides it.
 */
package games.my.mrgs.billing.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ProductTransaction extends Transaction {

  @NotNull
  public abstract String getSku();

  @Nullable
  public String getDeveloperPayload2() {
    return null;
  }

  public abstract boolean isSandbox();
}
