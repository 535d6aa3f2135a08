package games.my.support.internal;

public final class HttpResponse {

    public final int code;

    public final String message;

    public final Object data;

    public HttpResponse(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public final boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    @Override
    public final String toString() {
        return "Response{code=" + code + ", message='" + message + '\'' + ", data=" + data + '}';
    }
}
