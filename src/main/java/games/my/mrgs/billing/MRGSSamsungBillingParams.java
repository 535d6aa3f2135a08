package games.my.mrgs.billing;

import androidx.annotation.NonNull;

/** What the Samsung back end needs: the store's operation mode. */
public final class MRGSSamsungBillingParams {
    public enum OperationMode {
        PRODUCTION,
        TEST,
        TEST_FAILURE
    }

    private final OperationMode operationMode;

    public MRGSSamsungBillingParams(@NonNull OperationMode operationMode) {
        this.operationMode = operationMode;
    }

    public OperationMode getOperationMode() {
        return operationMode;
    }
}
