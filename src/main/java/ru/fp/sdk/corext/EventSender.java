/*
 * Turns each supported event into one log line. dispatch tests the event's runtime type in a fixed
 * order, builds a tag and a message from decoded byte arrays plus values read from the event, and
 * passes them to SdkLogger.debug or SdkLogger.error depending on the branch. The private decode
 * helper supplies all literal text: it walks an array using per-call step sizes and reads the
 * gathered bytes as UTF-8. dispatchNonNull rejects null before delegating. Any Keyed type matching
 * none of the tests ends in NoWhenBranchMatchedException, so each further event type needs its own
 * branch here.
 */
package ru.fp.sdk.corext;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import ru.fp.sdk.corext.global.FieldFormatter;

/**
 * Declared abstract but holds only static members, so it is used through its class name and cannot
 * be instantiated directly.
 */
public abstract class EventSender {
    /**
     * Branch order matters: an event that is an instance of several tested types is handled only
     * by the first matching test, so an event that is both a CodeEvent and Indexed is logged as a
     * code error. Each branch makes exactly one logger call and the method returns nothing.
     */
    public static final void dispatch(final Keyed event) {
        if (event instanceof ConnectEvent) {
            kotlinx.coroutines.flow.n_2 flow = SdkLogger.flow;
            // Each branch decodes its own tag instead of sharing one, so the tag text is fixed per
            // branch by its byte array, length and step list.
            String tag = decode(new byte[]{77, -101, 85, 70, 111, -56, -57, 1, 98, 25, -79, -6, 90, 105, -113, -77, 51, 108, -46, -58, 115, -27, 101, -12, 80, 83, -5, -71, 5, -75, 100, 25, -72, 29, -11, 107, 66, 50, 84, -119, 73, -4, -38, 110, -4, 115, 115, -39, 49, 116, 84, 34, 15, 97, 116, -127, -3, 110, -111, -75, 99, 3, -114, 90, 101, -64, -90, -77}, 68,
                    3, 3, 4, 3, 4, 2, 4, 4, 4, 2, 2, 2, 3, 3, 2, 3, 3);
            // The builder is created before the cast so the first decoded fragment is already in
            // place when the label and value are appended.
            StringBuilder builder = new StringBuilder();
            builder.append(decode(new byte[]{115, -44, -42, 101, -82, 2, -20, -80, 116, -114, -96, 65, -18, 79, -38, 116, 24, -118, -16, -87, 116, 116, 10, 110, -117, 114, 100, 44, 105, -7, -123, -71, 98, -97, -121, 117, 15, -62, 116, 99, 104, 41, -118, 101, -21, -33, -116, 40, -98, -71, 123, 126}, 52,
                    2, 4, 2, 3, 4, 4, 2, 3, 2, 2, 4, 3, 4));
            // The cast cannot fail because the instanceof test above just succeeded; details
            // supplies both label() and value().
            ConnectEvent received = (ConnectEvent) event;
            // Logged at debug level, with decoded fragments between the details' label and value.
            // The literal false is appended as a constant, so that slot never reflects event
            // state.
            SdkLogger.debug(tag,
                    builder
                            .append(received.details.label())
                            .append(decode(new byte[]{44, -3, 65, -32, 32, -12, 7, -110, -99}, 9, 3, 4))
                            .append(received.details.value())
                            .append(decode(new byte[]{44, -80, -101, 121, 32, 22, -54, 32, -83, 111, -75, -122, 106, -83, 110, -84, -80, 8, 99, -12, -52, 101, -94, -25, 95, 81, 32, 47, -46, 61, 85, 64, 85, 31, 32, 39, -109, 2, 30}, 39,
                                    3, 4, 4, 3, 2, 4, 2, 4, 4))
                            .append(false)
                            .append(decode(new byte[]{41, 54, 118, -89, -32}, 5, 4))
                            .toString());
        }
        else if (event instanceof MessageEvent) {
            kotlinx.coroutines.flow.n_2 flow = SdkLogger.flow;
            String tag = decode(new byte[]{77, -73, -37, 7, 111, -54, 56, 98, -123, 115, 94, 16, 105, -56, -59, 108, 24, -68, -20, 101, -109, -73, 83, 91, 16, 45, -38, 100, -52, -47, 107, -66, -120, 73, -53, 117, 117, 110, -121, 29, -107, 115, -39, 110, 71, -56, 116, 80, -41, -65, 97, -79, 73, 54, 110, 31, 102, 109, 73, 99, 55, 68, 101, 36, 86, 47, -93}, 67,
                    3, 2, 4, 2, 3, 2, 4, 2, 2, 3, 3, 4, 3, 3, 4, 2, 4);
            // Reported at error level. The payload goes through ValueFormatter.format rather than
            // being appended raw, so its text is whatever that formatter returns.
            SdkLogger.error(tag,
                    new StringBuilder()
                            .append(decode(new byte[]{67, 28, 35, 3, 97, 105, 45, -56, -10, 112, -6, 126, 116, -69, 97, 81, 122, 43, 98, 94, 31, 105, -112, -68, -77, 108, -16, 119, 105, 100, -33, 116, -62, -85, -24, 121, 57, 39, -6, 32, 13, 4, 20}, 43,
                                    3, 4, 4, 3, 2, 3, 2, 2, 3, 3, 3))
                            .append(ValueFormatter.format(
                                    ((MessageEvent) event).getPayload()
                            ))
                            .append(decode(new byte[]{32, -74, -90, 101, 118, -91, 4, 27, 110, -18, -84, 65, -115, 97, -46, 71, 98, 67, -80, 108, 61, -15, 101, 98, 60, 100, -115, 31, -126}, 29,
                                    2, 4, 4, 2, 2, 2, 2, 3))
                            .toString());
        }
        else if (event instanceof BooleanEvent) {
            kotlinx.coroutines.flow.n_2 flow = SdkLogger.flow;
            String tag = decode(new byte[]{77, -60, -2, 120, 59, 111, 45, -16, 98, -59, 104, 112, 105, -71, 92, 18, 108, -85, -102, 84, 82, 101, 61, 17, 83, -48, -115, 100, 119, -74, 107, 80, 115, -52, 42, 73, -100, 90, -128, -32, 110, 105, -88, 115, -85, 94, -115, 116, 45, 75, 81, 97, 116, -23, 110, -26, -103, 125, 45, 99, 104, -14, 17, 101, 114, 98, 71}, 67,
                    4, 2, 3, 3, 4, 2, 2, 2, 4, 4, 2, 3, 3, 2, 4, 3, 3);
            // getValue() is unboxed with booleanValue(), so a null value throws
            // NullPointerException before SdkLogger.error is called; otherwise true or false
            // follows the decoded prefix.
            SdkLogger.error(tag,
                    new StringBuilder()
                            .append(decode(new byte[]{68, 97, -97, 101, 72, 20, 103, -80, 98, 89, 66, 117, 113, 59, -77, 103, 72, 33, 32, -58, 107, -124, -16, 108, -73, 58, 123, 111, 53, 19, 35, -46, 103, -7, 25, -19, 115, 14, -38, 76, -83, 32, 92, -70, 36, 115, 3, -102, 122, 112, 101, -93, 46, -53, 116, -41, -25, -108, 71, 32, -78, 36, 120, -77, 116, 9, -49, 111, 116, 41, 32, 122, 122, -75, 94}, 75,
                                    2, 4, 2, 3, 2, 4, 3, 4, 3, 4, 3, 4, 3, 4, 4, 2, 2, 4))
                            .append(((BooleanEvent) event).getValue().booleanValue())
                            .toString());
        }
        else if (event instanceof TextEvent) {
            kotlinx.coroutines.flow.n_2 flow = SdkLogger.flow;
            String tag = decode(new byte[]{77, 98, 101, 75, 21, 111, -24, -69, 98, -82, -22, -6, 105, 98, 113, 108, 18, 19, 101, -120, 2, 83, -41, 2, -107, -70, 100, 2, -114, 107, -63, 16, 73, -62, -6, -41, -47, 110, -79, -80, 115, -122, -128, 100, 67, 116, -105, -82, -9, 97, 127, -80, 110, 125, 75, -55, -15, 99, 107, -56, 14, 101, 5, 15, 33, 127}, 66,
                    4, 2, 3, 2, 2, 2, 4, 2, 2, 4, 2, 4, 3, 2, 4, 3, 4);
            // Debug level; the text is appended as returned, and StringBuilder.append writes
            // "null" for a null String.
            SdkLogger.debug(tag,
                    new StringBuilder()
                            .append(decode(new byte[]{115, 21, -37, 81, 63, 101, -28, -10, 116, 50, 105, 58, 83, 16, 111, -38, 87, 101, -124, -35, -50, 115, 100, 73, -69, -52, 115, 99, -20, 22, 119, 105, 119, -36, -43, 62, 111, 43, -111, 110, -101, -21, 73, 19, -34, 100, 8, 37, -112, -48, 40, -9, 57, 6, -115}, 55,
                                    4, 2, 3, 4, 3, 4, 4, 4, 2, 2, 2, 4, 4))
                            .append(((TextEvent) event).getText())
                            .append(decode(new byte[]{41, -23, 110}, 3, 2))
                            .toString());
        }
        else if (event instanceof CodeEvent) {
            kotlinx.coroutines.flow.n_2 flow = SdkLogger.flow;
            String tag = decode(new byte[]{77, -4, 34, 49, 111, -29, -48, 98, -15, -31, 109, 77, 105, -78, -67, 108, -26, 60, -98, -17, 101, -106, -126, 83, -52, 101, 105, 100, -36, -16, -69, 107, -37, -36, 73, 48, -109, 125, 110, -111, 25, 26, 115, -16, -84, 64, 116, -82, -35, -98, 97, 118, -3, 20, 7, 110, 65, -112, 99, 95, 10, -58, 57, 101, 44, -39, -41, -80}, 68,
                    3, 2, 4, 2, 4, 2, 3, 3, 2, 3, 3, 3, 3, 4, 2, 4, 4);
            // The code field is read directly and placed between two decoded fragments, at error
            // level.
            SdkLogger.error(tag,
                    new StringBuilder()
                            .append(decode(new byte[]{115, -98, -126, 35, 101, 20, 60, -81, 116, -8, -83, 34, 84, 16, -98, 93, -80, 97, 97, -29, 114, -93, -70, 68, 103, -98, -54, 101, -109, 126, 116, 49, -77, -112, 85, 6, 92, 114, 93, -20, 108, 69, -9, 40, -98, -26}, 46,
                                    3, 3, 3, 4, 2, 3, 2, 2, 3, 2, 2, 2, 2))
                            .append(((CodeEvent) event).code)
                            .append(decode(new byte[]{41, -121, -119, -115, -21}, 5, 4))
                            .toString());
        }
        else if (event instanceof Indexed) {
            kotlinx.coroutines.flow.n_2 flow = SdkLogger.flow;
            String tag = decode(new byte[]{77, 35, -115, 98, 84, 111, -67, 19, -99, 55, 98, -76, -13, -97, 105, 99, -24, 23, 108, -38, 70, -23, -38, 101, -37, -128, -44, 60, 83, 107, -80, 100, 60, 73, 125, 107, 79, 104, 73, -64, -22, 110, -80, -64, 110, 73, 115, 109, 40, 29, 116, 69, 119, 89, 97, -59, -97, 110, 101, -64, -67, -116, 99, 36, -104, 66, 101, 0, 0, 112, -49}, 71,
                    4, 4, 3, 3, 4, 4, 2, 3, 2, 2, 4, 3, 3, 2, 4, 3, 4);
            // Same shape as the message branch, but the value is formatted with FieldFormatter
            // from the global package.
            SdkLogger.error(tag,
                    new StringBuilder()
                            .append(decode(new byte[]{115, -63, 93, 101, -84, -125, 116, 46, -7, 19, -70, 65, 29, -111, 117, -76, -117, -20, -76, 116, 20, -110, -127, 104, 12, 64, 64, 54, 83, -58, -59, 116, -128, -32, 97, -116, 24, -63, 116, 5, 121, -11, -27, 117, 57, -38, 115, 11, -116, 16, -114, 40, 54, 95, -14, 79}, 56,
                                    2, 2, 4, 2, 4, 3, 4, 2, 2, 3, 4, 2, 4, 4))
                            .append(FieldFormatter.format(
                                    ((Indexed) event).getValue()
                            ))
                            .append(decode(new byte[]{41, 8, 71, 51, 31}, 5, 4))
                            .toString());
        }
        else if (event instanceof CloseEvent) {
            kotlinx.coroutines.flow.n_2 flow = SdkLogger.flow;
            String tag = decode(new byte[]{77, 98, -21, -7, 111, 71, -35, 7, -124, 98, 108, -37, -8, 105, 101, 5, 55, 108, -79, -8, 108, 101, -40, 30, 83, -66, 98, -112, -93, 100, 28, -121, 7, 59, 107, -104, -80, 73, 62, -70, 110, -47, 4, 79, -62, 115, -109, -33, -28, 126, 116, 35, -127, -22, 97, 27, -66, 110, 52, -86, 55, -93, 99, -81, 61, -67, 9, 101, 63, -105, 68}, 71,
                    3, 4, 3, 3, 3, 2, 4, 4, 2, 2, 4, 4, 3, 2, 4, 4, 3);
            // No data is taken from the event: the whole message is one decoded constant, so every
            // close event logs the same text.
            SdkLogger.error(tag,
                    decode(new byte[]{114, 22, 44, -80, 117, -107, -75, 110, 118, 60, 20, 40, -25, 92, 41, -99, 92, 36, 88}, 19, 3, 2, 3, 2, 4));
        }
        else if (event instanceof ErrorEvent) {
            kotlinx.coroutines.flow.n_2 flow = SdkLogger.flow;
            String tag = decode(new byte[]{77, -9, -86, -28, 111, 111, -6, -74, 81, 98, -119, 123, 105, 9, 100, 88, 108, -27, -103, 101, -50, -115, 80, 83, -95, 121, -9, -113, 100, -45, -122, 15, 107, -4, -83, -26, 73, -75, 55, 88, 110, -114, -46, 115, -124, -14, 45, 116, -91, 40, 97, -29, 123, -125, 54, 110, -45, 97, 99, -86, -18, -20, -92, 101, -81, 109, -102, 113}, 68,
                    4, 3, 2, 3, 2, 3, 4, 3, 3, 3, 2, 3, 2, 4, 2, 4, 4);
            // As in the close branch, the event's own fields are ignored and a fixed decoded
            // message is logged at error level.
            SdkLogger.error(tag,
                    decode(new byte[]{115, 10, 4, 116, 79, -31, -97, 111, -82, -115, 112, 55, 43, 29, 36, 40, -48, -3, 41, -127, 62}, 21, 2, 3, 2, 4, 2, 2));
        }
        else if (event instanceof ListEvent) {
            kotlinx.coroutines.flow.n_2 flow = SdkLogger.flow;
            String tag = decode(new byte[]{77, 73, -97, 111, 56, -19, 88, 98, -3, -123, -1, 105, -91, 2, 108, 80, 19, -65, 13, 101, 74, 16, 83, 61, -86, -41, 64, 100, -112, -61, -57, 35, 107, -10, 120, -49, -72, 73, 47, -1, 101, 103, 110, -90, 2, 42, 115, 28, -103, 116, 53, -58, -68, -54, 97, -82, 86, 110, 118, 70, 99, -36, -106, 101, -80, 10}, 66,
                    2, 3, 3, 2, 4, 2, 4, 4, 4, 4, 3, 2, 4, 2, 2, 2, 2);
            // Only the length of the text is logged, not its content; for a 12-character text, the
            // number 12 sits between the two decoded fragments. A null text throws
            // NullPointerException from length().
            SdkLogger.debug(tag,
                    new StringBuilder()
                            .append(decode(new byte[]{115, 108, 122, 101, 101, -97, -83, 116, 44, 115, 118, 73, -127, -76, 77, -3, 100, -103, -60, 94, -106, 101, 48, -115, 110, 61, 21, 50, -37, 116, 16, -20, 105, 42, 18, 98, 116, -14, -54, 36, 68, 121, -15, -71, 94, -90, 40, 46, -41, 108, -28, -87, 101, 126, -67, -123, 62, 110, -59, -26, 103, 49, -115, -83, 116, -57, -101, -63, 104, 3, 21, 2, 32, 27, 59, 68, -99}, 77,
                                    2, 3, 3, 4, 4, 2, 4, 2, 3, 4, 4, 2, 2, 4, 2, 3, 3, 3, 4))
                            .append(((ListEvent) event).getText().length())
                            .append(decode(new byte[]{41, 106, -124}, 3, 2))
                            .toString());
        }
        else {
            // Reached for null and for any Keyed type not tested above, because instanceof is
            // false for null.
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Checks null explicitly, though the outcome matches dispatch(null), which also reaches its
     * final else and throws NoWhenBranchMatchedException.
     */
    public static final void dispatchNonNull(final Keyed event) {
        if (event == null) {
            throw new NoWhenBranchMatchedException();
        } else {
            dispatch(event);
        }
    }

    // Collects bytes from data via ByteDecoder.add, moving the index on by each step while steps remain, and reads them as UTF-8
    private static String decode(byte[] data, int length, Integer... steps) {
        // steps is wrapped as a list so its size can bound how many step values are used; once
        // they run out, only ByteDecoder.add moves the index.
        List<Integer> stepList = CollectionsKt.listOf(steps);
        ArrayList<Byte> bytes = new ArrayList<>();
        // index is the position of the next byte to read, and step counts the step values already
        // applied.
        int index = 0;
        int step = 0;
        // The walk stops on length, not data.length, so reads stay inside the array only while
        // length is no larger than data.length; otherwise data[index] can throw
        // ArrayIndexOutOfBoundsException.
        while (index < length) {
            // add receives the current byte, the output list and the index, and its return value
            // becomes the new index, so any advance it makes is applied before the step is added.
            index = ByteDecoder.add(data[index], bytes, index);
            if (step < stepList.size()) {
                // With steps 3 and 4, the first pass adds 3 to whatever index add returned, the
                // second pass adds 4, and later passes add nothing.
                index += stepList.get(step).intValue();
                step++;
            }
        }
        // The collected Byte objects are unboxed into a primitive array and read as UTF-8, so a
        // sequence that is not valid UTF-8 yields replacement characters rather than an exception.
        return new String(CollectionsKt.toByteArray(bytes), Charsets.UTF_8);
    }
}
