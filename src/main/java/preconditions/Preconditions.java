package preconditions;

/** The argument checks of validation.Preconditions, under the name the store back ends import. */
public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T value, String message) {
        return validation.Preconditions.checkNotNull(value, message);
    }
}
