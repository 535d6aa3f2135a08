/*
 * Immutable HTTP result holding the status code, status message and a typed body, with a 2xx
 * success check.
 */
package games.my.support.internal;

public final class HttpResponse<T> {

    public final int code;

    public final String message;

    public final T data;

    public HttpResponse(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public final boolean isSuccessful() {
        // Counts only the 2xx range as success: 204 returns true, while 199 and 300 return false.
        return code >= 200 && code < 300;
    }

    @Override
    public final String toString() {
        return "Response{code=" + code + ", message='" + message + '\'' + ", data=" + data + '}';
    }
}
