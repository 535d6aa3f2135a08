package games.my.support;

import androidx.annotation.Nullable;

/**
 * An error of the support SDK: one of the {@link MGSupportErrors} codes with a message.
 */
public class MGException extends Exception {

    private final int code;

    public MGException(int code, @Nullable String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "MGException{code=" + code + ", message='" + getMessage() + "'}";
    }
}
