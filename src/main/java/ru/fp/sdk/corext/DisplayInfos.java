/*
 * Turns an Android Display into a DisplayInfo. A null display, display id 0, a display that is not
 * on, or one 10 pixels or less on a side yields an EmptyDisplayInfo carrying only the caller's id.
 * Otherwise createDisplayInfo pulls a model, device and display name out of the display's toString
 * text with three case-insensitive regexes. It then fills a missing device name by reflection, and
 * a missing display name through getDisplayIdentifier. Every regex, member name, log tag and log
 * message is rebuilt from a byte array and a skip list where it is used, and a DisplayRecord is
 * returned once any name is non-blank.
 */
package ru.fp.sdk.corext;

import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

// Strings are kept as byte arrays; each one is rebuilt from the bytes left after
// jumping over the listed number of filler bytes following every kept byte.
public abstract class DisplayInfos {
    /**
     * The id argument is never checked and is passed unchanged into whichever result is returned,
     * so a rejected display still carries it.
     */
    public static DisplayInfo createDisplayInfo(Display display, int id) {
        // Id 0 is Display.DEFAULT_DISPLAY, so the built-in screen is rejected here along with a
        // null display, and only secondary displays go on.
        if (display == null || display.getDisplayId() == 0) {
            return new EmptyDisplayInfo(id);
        }

        // Any state other than STATE_ON, such as off, doze or unknown, ends here before metrics or
        // text are read.
        if (display.getState() != Display.STATE_ON) {
            return new EmptyDisplayInfo(id);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // getMetrics fills the object in place; a side of 10 pixels or less, for example a 1280x8
        // virtual display, counts as no usable screen.
        if (displayMetrics.widthPixels <= 10 || displayMetrics.heightPixels <= 10) {
            return new EmptyDisplayInfo(id);
        }

        // All three regexes below run against this one string, so each name is whatever group 1 of
        // its pattern captured from it.
        String displayStr = display.toString();
        byte[] modelPatternBytes = {117, 49, 91, 99, -33, 110, -14, -57, 105, -68, -115, -77, -83, 113, -25, -31, -103,
                117, -127, -32, 18, 124, 101, -36, 74, -6, 73, 53, 11, 54, -77, 100, -31, -120, -51, 32, 83, 71, -114,
                -7, 34, -89, -60, 112, 40, -69, 86, 7, 91, 19, 112, -16, 94, -22, 56, 34, 99, -123, -71, -110, 93, 18,
                -44, 91, 42, -116, 49, 74, 6, 41, -47, 108, 34, 43, 79};
        List<Integer> modelPatternSkips = CollectionsKt.listOf(new Integer[]{4, 2, 4, 3, 4, 3, 4, 3, 4, 3, 3, 3, 2, 4,
                3, 4, 2, 2});
        ArrayList<Byte> modelPatternChars = new ArrayList<>();
        // Declared outside the try block, yet it starts at 0 and is only advanced while the catch
        // block below rebuilds its log message.
        int deviceMessagePos = 0;
        int modelPatternPos = 0;
        int modelPatternSkip = 0;
        // Each pass keeps one byte, then moves on by the position ByteCollector.add returns plus
        // the next skip; once the skip list is used up only the returned position moves it, and
        // the loop ends when the position reaches the array length, 75 here.
        while (modelPatternPos < 75) {
            modelPatternPos = ByteCollector.add(modelPatternBytes[modelPatternPos], modelPatternChars, modelPatternPos, 1);
            if (modelPatternSkip < modelPatternSkips.size()) {
                modelPatternPos += modelPatternSkips.get(modelPatternSkip);
                modelPatternSkip++;
            }
        }
        String modelPattern = new String(CollectionsKt.toByteArray(modelPatternChars), Charsets.UTF_8);
        // The search starts at index 0 of the display text and gives null when nothing matches,
        // which leaves modelName null.
        MatchResult modelNameRaw = Regex.f(new Regex(modelPattern, RegexOption.IGNORE_CASE), displayStr, 0, 2, null);
        // getOrNull makes a match without a capturing group give null instead of throwing; group
        // 0, the whole match, is never used.
        String modelName = modelNameRaw == null || modelNameRaw.getGroupValues() == null ? null : (String) CollectionsKt.getOrNull(modelNameRaw.getGroupValues(), 1);

        byte[] devicePatternBytes = {116, 31, 52, 121, -35, -98, -19, 112, -35, 67, 101, -83, 85, 32, 87, 126, 39, 40,
                -90, 3, 14, 92, 117, -12, -44, 119, -105, 20, 101, 43, 112, -1, 41, -101, 103};
        List<Integer> devicePatternSkips = CollectionsKt.listOf(new Integer[]{2, 3, 2, 2, 3, 3, 3, 3, 2, 2});
        ArrayList<Byte> devicePatternChars = new ArrayList<>();
        int devicePatternPos = 0;
        int devicePatternSkip = 0;
        // Same decoding as the model pattern, here over 35 bytes with ten skips.
        while (devicePatternPos < 35) {
            devicePatternPos = ByteCollector.add(devicePatternBytes[devicePatternPos], devicePatternChars, devicePatternPos, 1);
            if (devicePatternSkip < devicePatternSkips.size()) {
                devicePatternPos += devicePatternSkips.get(devicePatternSkip);
                devicePatternSkip++;
            }
        }
        String devicePattern = new String(CollectionsKt.toByteArray(devicePatternChars), Charsets.UTF_8);
        MatchResult deviceNameRaw = Regex.f(new Regex(devicePattern, RegexOption.IGNORE_CASE), displayStr, 0, 2, null);
        String deviceName = deviceNameRaw == null || deviceNameRaw.getGroupValues() == null ? null : (String) CollectionsKt.getOrNull(deviceNameRaw.getGroupValues(), 1);

        byte[] displayPatternBytes = {111, 118, -123, 119, -95, -24, -86, 110, 55, -51, 45, 101, -28, -66, 114, 79, -91,
                -56, 32, 44, -45, 100, 40, -85, 53, -110, 62, 91, -40, 61, -121, 108, 92, 89, 94, 119, -106, -112, 46,
                -72, -15, 60, 93, 73, 74, -36, 111, 43, -82, -42, 82, -44, 41, -98, 19, -118};
        List<Integer> displayPatternSkips = CollectionsKt.listOf(new Integer[]{2, 3, 3, 2, 3, 3, 4, 4, 2, 2, 3, 4, 4,
                3});
        ArrayList<Byte> displayPatternChars = new ArrayList<>();
        int displayPatternPos = 0;
        int displayPatternSkip = 0;
        // Same decoding again, over 56 bytes with fourteen skips.
        while (displayPatternPos < 56) {
            displayPatternPos = ByteCollector.add(displayPatternBytes[displayPatternPos], displayPatternChars, displayPatternPos, 1);
            if (displayPatternSkip < displayPatternSkips.size()) {
                displayPatternPos += displayPatternSkips.get(displayPatternSkip);
                displayPatternSkip++;
            }
        }
        String displayPattern = new String(CollectionsKt.toByteArray(displayPatternChars), Charsets.UTF_8);
        MatchResult displayNameRaw = Regex.f(new Regex(displayPattern, RegexOption.IGNORE_CASE), displayStr, 0, 2, null);
        String displayName = displayNameRaw == null || displayNameRaw.getGroupValues() == null ? null : (String) CollectionsKt.getOrNull(displayNameRaw.getGroupValues(), 1);
        // Reflection runs only when the device regex found nothing; any failure other than
        // cancellation is caught, logged, and overwrites deviceName.
        try {
            if (deviceName == null) {
                Result.Companion companion = Result.Companion;
                Class<?> displayClass = display.getClass();
                byte[] typeMethodBytes = {103, 80, -41, 32, 101, -117, 39, 17, -111, 116, -59, -4, 4, 64, 84, -82, -57,
                        121, -118, -73, -31, 112, 77, 6, 50, -61, 101, -59, -54, 20};
                List<Integer> typeMethodSkips = CollectionsKt.listOf(new Integer[]{3, 4, 4, 2, 3, 4, 3});
                ArrayList<Byte> typeMethodChars = new ArrayList<>();
                int typeMethodPos = 0;
                int typeMethodSkip = 0;
                // These loops add the byte themselves: with skips {3, 4}, indices 0, 4 and 9 are
                // kept, then every later index is kept until the length, 30 here.
                while (typeMethodPos < 30) {
                    typeMethodChars.add(typeMethodBytes[typeMethodPos]);
                    typeMethodPos++;
                    if (typeMethodSkip < typeMethodSkips.size()) {
                        typeMethodPos += typeMethodSkips.get(typeMethodSkip);
                        typeMethodSkip++;
                    }
                }
                // getDeclaredMethod sees only methods declared on the display's runtime class, not
                // inherited ones; the call takes no arguments, and a missing method throws into
                // the catch below.
                Object deviceType = displayClass.getDeclaredMethod(
                        new String(CollectionsKt.toByteArray(typeMethodChars), Charsets.UTF_8)).invoke(display);
                Integer deviceTypeNumber;
                // Any non-Integer result, null included, leaves deviceTypeNumber null, so
                // deviceName stays null.
                if (deviceType instanceof Integer) {
                    deviceTypeNumber = (Integer) deviceType;
                } else {
                    deviceTypeNumber = null;
                }
                if (deviceTypeNumber != null) {
                    int deviceTypeField = deviceTypeNumber;
                    Class<?> constantsClass = display.getClass();
                    byte[] typeFieldBytes = {84, 75, 118, 89, -91, 76, -29, 80, 2, -64, -21, 60, 69, -11, 7, 33, -4, 95,
                            47, 91, 86, 38, 2, 69, 73, 119, -88, 16, 88, 82, 48, 43, 84, 68, 49, 85, -96, -50, 122, 107,
                            65, -100, -8, 97, 76, 87, 110, 117, -96};
                    List<Integer> typeFieldSkips = CollectionsKt.listOf(new Integer[]{2, 3, 4, 4, 2, 3, 4, 2, 2, 4, 3,
                            4});
                    ArrayList<Byte> typeFieldChars = new ArrayList<>();
                    int typeFieldPos = 0;
                    int typeFieldSkip = 0;
                    while (typeFieldPos < 49) {
                        typeFieldChars.add(typeFieldBytes[typeFieldPos]);
                        typeFieldPos++;
                        if (typeFieldSkip < typeFieldSkips.size()) {
                            typeFieldPos += typeFieldSkips.get(typeFieldSkip);
                            typeFieldSkip++;
                        }
                    }
                    Charset charset = Charsets.UTF_8;
                    // The static int field is read from the same class with a null receiver; only
                    // an exact match with the method's result selects the fixed name decoded
                    // below.
                    if (deviceTypeField == constantsClass.getDeclaredField(
                            new String(CollectionsKt.toByteArray(typeFieldChars), charset)).getInt(null)) {
                        byte[] typeValueBytes = {118, -74, 107, -10, 105, 73, -111, 3, 111, 114, 125, 27, -10, 84, 116,
                                88, 125, 82, 117, -111, 54, -105, 97, -56, 122, 1, 108, 107, 15};
                        List<Integer> typeValueSkips = CollectionsKt.listOf(new Integer[]{3, 4, 4, 3, 3, 3, 2});
                        ArrayList<Byte> typeValueChars = new ArrayList<>();
                        int typeValuePos = 0;
                        int typeValueSkip = 0;
                        while (typeValuePos < 29) {
                            typeValueChars.add(typeValueBytes[typeValuePos]);
                            typeValuePos++;
                            if (typeValueSkip < typeValueSkips.size()) {
                                typeValuePos += typeValueSkips.get(typeValueSkip);
                                typeValueSkip++;
                            }
                        }
                        deviceName = new String(CollectionsKt.toByteArray(typeValueChars), Charsets.UTF_8);
                    } else if (CollectionsKt.emptyList().isEmpty()) {
                        // Any other type value gives an empty string, which the blank checks
                        // further down treat the same as null.
                        deviceName = "";
                    } else {
                        ArrayList<Byte> destination = new ArrayList<>();
                        deviceName = new String(CollectionsKt.toByteArray(destination), charset);
                    }
                } else {
                    deviceName = null;
                }
            }
        } catch (CancellationException e) {
            throw e;
        } catch (Throwable throwable) {
            Result.Companion companion = Result.Companion;
            Object failure = Result.c(ResultKt.createFailure(throwable));
            byte[] deviceTagBytes = {68, -92, -29, 105, 68, 113, 115, 12, 3, 112, 72, 113, 108, 48, 69, -3, 33, 97, 39,
                    -70, -109, -72, 121, 122, -23, 85, -17, 80, -20, -47, 114, 72, -69, 111, -45, -66, 118, 29, -91, -69,
                    -97, 105, -99, -89, 91, 100, -62, -105, 65, -24, 101, -64, 26, -33, 114, 113, 117};
            List<Integer> deviceTagSkips = CollectionsKt.listOf(new Integer[]{2, 2, 2, 2, 4, 4, 4, 2, 2, 2, 4, 3, 4, 3,
                    2});
            ArrayList<Byte> deviceTagChars = new ArrayList<>();
            int deviceTagPos = 0;
            int deviceTagSkip = 0;
            while (deviceTagPos < 57) {
                deviceTagPos = ByteCollector.add(deviceTagBytes[deviceTagPos], deviceTagChars, deviceTagPos, 1);
                if (deviceTagSkip < deviceTagSkips.size()) {
                    deviceTagPos += deviceTagSkips.get(deviceTagSkip);
                    deviceTagSkip++;
                }
            }
            String tag = new String(CollectionsKt.toByteArray(deviceTagChars), Charsets.UTF_8);
            byte[] deviceMessageBytes = {102, -116, -119, 97, -75, -8, 99, -37, 105, -18, 84, 93, 108, -62, 8, -107, 101,
                    -22, -41, 100, 96, -74, -37, 78, 32, 26, -101, -92, -82, 116, -92, 93, 111, -46, -57, -5, 32, 105,
                    49, -44, 46, 105, 56, -123, 110, -10, 51, 78, 53, 118, 25, -115, -70, -84, 111, 84, -87, 28, -44,
                    107, 41, 18, -67, 60, 101, 113, 108, 69, 9, 32, -95, 57, 105, 124, 109, -4, 46, 101, -28, -79, 116,
                    -48, -45, -57, 104, -34, -74, 22, -75, 111, -81, -36, 100, -91, 115, -107, 116, 32, 10, 6, 103, -82,
                    50, -48, 101, 89, -1, 67, -73, 116, 16, -60, 99, 84, -26, -23, -2, 121, -6, 111, 113, 59, 112, -8,
                    24, -30, -128, 101, -18, 84};
            List<Integer> deviceMessageSkips = CollectionsKt.listOf(new Integer[]{2, 4, 3, 3, 2, 4, 4, 2, 3, 4, 2, 4, 4,
                    4, 4, 4, 4, 2, 2, 3, 4, 2, 4, 2, 3, 4, 3, 3, 4, 4, 2});
            ArrayList<Byte> deviceMessageChars = new ArrayList<>();
            int deviceMessageSkip = 0;
            while (deviceMessagePos < 130) {
                deviceMessagePos = ByteCollector.add(deviceMessageBytes[deviceMessagePos], deviceMessageChars, deviceMessagePos, 1);
                if (deviceMessageSkip < deviceMessageSkips.size()) {
                    deviceMessagePos += deviceMessageSkips.get(deviceMessageSkip);
                    deviceMessageSkip++;
                }
            }
            String message = new String(CollectionsKt.toByteArray(deviceMessageChars), Charsets.UTF_8);
            Throwable error = Result.g(failure);
            if (error != null) {
                // Logging happens only when the wrapped failure yields an error object.
                AppLogger.logError(tag, message, error, 8);
            }
            // deviceName is overwritten from the wrapped failure, so a value set earlier in the
            // try block does not survive a throw.
            deviceName = (String) (Result.j(failure) ? null : failure);
        }

        // The identifier lookup runs only when the display regex captured nothing; a blank capture
        // is kept as it is and not replaced.
        if (displayName == null) {
            displayName = getDisplayIdentifier(display);
        }

        DisplayNames displayName1;
        // A name counts only if it is non-null and not all whitespace, so the empty string from
        // the type check adds nothing.
        boolean displayNameNotEmpty = displayName != null && !StringsKt.isBlank(displayName);
        boolean modelNameNotEmpty = modelName != null && !StringsKt.isBlank(modelName);
        boolean deviceNameNotEmpty = deviceName != null && !StringsKt.isBlank(deviceName);
        // One usable name is enough; the other two still go into DisplayNames even when null or
        // blank.
        if (displayNameNotEmpty || modelNameNotEmpty || deviceNameNotEmpty) {
            displayName1 = new DisplayNames(modelName, deviceName, displayName);
        } else {
            displayName1 = null;
        }


        // With no usable name the display is reported the same way as a rejected one.
        if (displayName1 == null) {
            return new EmptyDisplayInfo(id);
        } else {
            // Arguments go in the order id, model name, display name, flags, device name; the
            // flags come from the display itself, not from its text.
            return new DisplayRecord(
                    id,
                    displayName1.modelName,
                    displayName1.displayName,
                    display.getFlags(),
                    displayName1.deviceName
            );
        }
    }

    /**
     * Calls a no-argument method found by a decoded name among those declared on the display's
     * runtime class, and returns its result as text, or null when it returns null. A null display
     * makes getClass throw, which is caught like any other failure. Errors other than cancellation
     * are logged, and the result then comes from the wrapped failure, with fallback, which stays
     * null, as the alternative.
     */
    public static String getDisplayIdentifier(Display display) {
        Object fallback = null;
        // Kept outside the try block, yet only moved while the catch block rebuilds its log
        // message.
        int messagePos = 0;
        try {
            Result.Companion companion = Result.Companion;
            Class<?> displayClass = display.getClass();
            byte[] methodNameBytes = {103, -63, 126, 101, -39, -4, -14, 59, 116, -128, -112, 79, -103, -123, 54, 5, 119,
                    -5, -31, 108, 110, 44, -96, 110, 101, 101, 78, -5, 114, 120, -127, 80, -92, 123, 97, -96, -95, 99,
                    -13, -13, 107, 24, -21, 97, 71, -21, -61, 103, -51, -106, -107, 7, 101, 82, 76, 116, 18, 78, 81, -75,
                    -118, 97, 101, -77, -5, 109, -40, -13, 101, 18, -22, -81};
            List<Integer> methodNameSkips = CollectionsKt.listOf(new Integer[]{2, 4, 2, 4, 3, 4, 2, 2, 2, 2, 2, 2, 3, 4,
                    4, 3, 3, 2, 3});
            ArrayList<Byte> methodNameChars = new ArrayList<>();
            int methodNamePos = 0;
            int methodNameSkip = 0;
            // Same inline decoding as in createDisplayInfo, here over 72 bytes with nineteen
            // skips.
            while (methodNamePos < 72) {
                methodNameChars.add(methodNameBytes[methodNamePos]);
                methodNamePos++;
                if (methodNameSkip < methodNameSkips.size()) {
                    methodNamePos += methodNameSkips.get(methodNameSkip);
                    methodNameSkip++;
                }
            }
            Method getIdentifier = displayClass.getDeclaredMethod(
                    new String(CollectionsKt.toByteArray(methodNameChars), Charsets.UTF_8));
            Object identifier = getIdentifier.invoke(display);
            // toString keeps the result usable whatever type the invoked method returns.
            if (identifier != null) {
                return identifier.toString();
            }
            return null;
        } catch (CancellationException e) {
            // Rethrown so that cancellation is never turned into a logged error.
            throw e;
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            Object failure = Result.c(ResultKt.createFailure(e));
            byte[] tagBytes = {68, -19, 25, -106, 105, 74, 12, 16, -98, 115, -89, 14, 112, 81, -67, 108, 39, -93, -76, 85,
                    97, 119, 33, 121, 33, 124, 63, 80, 107, -19, 9, -51, 114, 123, 1, -71, 111, 94, 12, 118, 120, -27,
                    78, -14, 105, -99, 31, 100, -45, 21, 97, 72, 101, -72, 113, 66, 64, 114, 42, -90, 12, 18};
            List<Integer> tagSkips = CollectionsKt.listOf(new Integer[]{3, 4, 2, 2, 4, 2, 3, 4, 3, 2, 4, 2, 4, 4, 4});
            ArrayList<Byte> tagChars = new ArrayList<>();
            int tagPos = 0;
            int tagSkip = 0;
            // Tag and message are rebuilt with ByteCollector.add like the patterns in
            // createDisplayInfo, over 62 and 165 bytes.
            while (tagPos < 62) {
                tagPos = ByteCollector.add(tagBytes[tagPos], tagChars, tagPos, 1);
                if (tagSkip < tagSkips.size()) {
                    tagPos += tagSkips.get(tagSkip);
                    tagSkip++;
                }
            }
            String tag = new String(CollectionsKt.toByteArray(tagChars), Charsets.UTF_8);
            byte[] messageBytes = {102, 84, -101, 97, 50, -21, 122, -38, 105, -64, -25, 86, 108, 94, -61, -16, -79, 101,
                    -58, 74, -39, 100, 66, 46, -104, 32, 92, -114, 113, 56, 116, 5, -62, -76, -15, 111, -12, 40, 32, -33,
                    124, -40, 105, 70, 120, -109, 110, 120, 41, 74, 19, 118, -17, -88, 111, -89, 25, -90, 107, 69, 60,
                    45, 101, -116, 71, 32, -85, 108, 109, 108, 84, 47, 101, 43, 25, 83, 116, -72, 35, 104, 38, 110, -111,
                    60, 111, 25, -87, 100, -99, 13, -47, 95, 32, 5, 80, 102, 103, -5, -119, 101, 101, 36, -19, -101, 116,
                    -110, 99, -85, -102, 79, 117, -62, 55, 111, 119, -69, -42, 88, 110, 35, 44, -94, 101, 49, 124, 118,
                    -62, 114, -82, -44, 126, 86, 80, -118, 6, -120, 97, 122, 37, 23, 53, 99, -115, 101, -56, 99, 107,
                    -90, -20, -79, 97, -97, 83, 77, 122, 103, -23, 36, -80, -35, 101, 78, 97, 109, 101};
            List<Integer> messageSkips = CollectionsKt.listOf(new Integer[]{2, 4, 3, 4, 3, 3, 4, 4, 2, 3, 3, 4, 2, 3, 3,
                    2, 2, 3, 3, 2, 4, 2, 4, 3, 2, 4, 4, 4, 3, 3, 4, 4, 3, 4, 4, 3, 4, 4});
            ArrayList<Byte> messageChars = new ArrayList<>();
            int messageSkip = 0;
            while (messagePos < 165) {
                messagePos = ByteCollector.add(messageBytes[messagePos], messageChars, messagePos, 1);
                if (messageSkip < messageSkips.size()) {
                    messagePos += messageSkips.get(messageSkip);
                    messageSkip++;
                }
            }
            String message = new String(CollectionsKt.toByteArray(messageChars), Charsets.UTF_8);
            Throwable error = Result.g(failure);
            if (error != null) {
                AppLogger.logError(tag, message, error, 8);
            }
            // The result is either the wrapped failure cast to String or fallback, which is null,
            // depending on Result.j.
            return (String) (!Result.j(failure) ? failure : fallback);
        }
    }
}
