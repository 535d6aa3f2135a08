package games.my.mrgs.internal.api.exceptions;

import java.io.IOException;

/** A request that the server answered with a failure status. */
public class MRGSHttpException extends IOException {
    private final int statusCode;

    public MRGSHttpException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
