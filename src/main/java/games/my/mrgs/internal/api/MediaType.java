package games.my.mrgs.internal.api;

/** Content types of request bodies. */
public enum MediaType {
    APPLICATION_JSON("application/json; charset=utf-8"),
    APPLICATION_FORM("application/x-www-form-urlencoded; charset=utf-8");

    public final String value;

    MediaType(String value) {
        this.value = value;
    }
}
