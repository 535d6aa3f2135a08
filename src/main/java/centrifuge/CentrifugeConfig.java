package centrifuge;

/** Whether the support SDK may use Centrifuge, and whether it may reset its connection attempts. */
public final class CentrifugeConfig {
    private final boolean centrifugeEnabled;
    private final boolean canResetConnectionAttempts;

    public CentrifugeConfig(boolean centrifugeEnabled, boolean canResetConnectionAttempts) {
        this.centrifugeEnabled = centrifugeEnabled;
        this.canResetConnectionAttempts = canResetConnectionAttempts;
    }

    public boolean isCentrifugeEnabled() {
        return centrifugeEnabled;
    }

    public boolean canResetConnectionAttemptsToCentrifuge() {
        return canResetConnectionAttempts;
    }
}
