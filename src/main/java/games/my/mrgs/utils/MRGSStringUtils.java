package games.my.mrgs.utils;

import java.util.Collection;

public final class MRGSStringUtils {
    /** The base of the legal links that the agreement page carries by default. */
    private static final String DEFAULT_LEGAL_BASE = "https://legal.example";

    private MRGSStringUtils() {
    }

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence value) {
        return !isEmpty(value);
    }

    public static String join(Collection<?> items, CharSequence delimiter) {
        StringBuilder builder = new StringBuilder();
        for (Object item : items) {
            if (builder.length() > 0) {
                builder.append(delimiter);
            }
            builder.append(item);
        }
        return builder.toString();
    }

    /** Points the default legal links of a page at another base URL. */
    public static String replaceDefaultUrls(String text, String baseUrl) {
        if (isEmpty(text) || isEmpty(baseUrl)) {
            return text;
        }
        String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        return text.replace(DEFAULT_LEGAL_BASE, base);
    }
}
