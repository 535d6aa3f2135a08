package games.my.mrgs.internal;

/** A store purchase a back end reports for validation: billing params under the store back ends' own names. */
public final class PurchaseEvent {
    private PurchaseEvent() {
    }

    public static final class Builder extends BillingParams.Builder {
        public Builder(boolean sandbox) {
            super(sandbox);
        }
    }
}
