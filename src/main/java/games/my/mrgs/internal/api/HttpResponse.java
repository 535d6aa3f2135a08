package games.my.mrgs.internal.api;

/** A server's answer: status, status message and body text. */
public final class HttpResponse {
    private final int code;
    private final String message;
    private final String body;

    public HttpResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public String body() {
        return body;
    }

    public int getCode() {
        return code();
    }

    public String getMessage() {
        return message();
    }

    public String getBody() {
        return body();
    }

    /** Any 2xx status. */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    @Override
    public String toString() {
        return "HttpResponse{" + code + " " + message + "}";
    }
}
