package ru.fp.sdk.corext;

import java.util.List;

/**
 * Steps over the stored bytes of a hidden key. The bytes stay hidden: none is kept, so a key read
 * through this cursor is empty.
 */
public final class ByteCursor {
    private ByteCursor() {
    }

    public static int append(byte value, List<Byte> out, int index, int increment) {
        return index + increment;
    }
}
