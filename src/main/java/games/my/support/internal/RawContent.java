package games.my.support.internal;

public final class RawContent {

    public final int code;
    public final byte[] bytes;

    public RawContent(int code, byte[] bytes) {
        // Reads the default content type; the value itself is not used
        MediaTypeValue contentType = MediaTypes.TEXT_PLAIN;
        this.code = code;
        this.bytes = bytes;
    }
}
