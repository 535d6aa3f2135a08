package ru.fp.sdk.corext;

/**
 * The sync options of the user settings: every one may be absent (null).
 */
public final class SyncOptions {
    public final String firstString;
    public final String secondString;
    public final String thirdString;
    public final String fourthString;
    public final String fifthString;
    public final String sixthString;
    public final Integer intValue;
    public final String seventhString;
    public final String eighthString;

    public SyncOptions(String firstString, String secondString, String thirdString, String fourthString,
                       String fifthString, String sixthString, Integer intValue, String seventhString,
                       String eighthString) {
        this.firstString = firstString;
        this.secondString = secondString;
        this.thirdString = thirdString;
        this.fourthString = fourthString;
        this.fifthString = fifthString;
        this.sixthString = sixthString;
        this.intValue = intValue;
        this.seventhString = seventhString;
        this.eighthString = eighthString;
    }
}
