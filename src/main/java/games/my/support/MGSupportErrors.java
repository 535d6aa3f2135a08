package games.my.support;

/**
 * Error codes that the support SDK reports through {@link MGException}.
 */
public enum MGSupportErrors {
    INTERNAL_ERROR(1),
    INVALID_PARAMS(2),
    WEB_VIEW_ERROR(3);

    public final int code;

    MGSupportErrors(int code) {
        this.code = code;
    }
}
