package ru.fp.sdk.corext;

import java.util.Set;

/**
 * The user settings that SettingsJson parses, in the order of its keys.
 */
public final class UserSettings {
    public final String value;
    public final String firstString;
    public final long firstLong;
    public final long secondLong;
    public final String secondString;
    public final String thirdString;
    public final String fourthString;
    public final String fifthString;
    public final SyncOptions options;
    public final Set<String> stringSet;
    public final boolean firstFlag;
    public final Integer optionalInt;
    public final boolean secondFlag;
    public final boolean thirdFlag;
    public final boolean fourthFlag;
    public final boolean fifthFlag;

    public UserSettings(String value, String firstString, long firstLong, long secondLong, String secondString,
                        String thirdString, String fourthString, String fifthString, SyncOptions options,
                        Set<String> stringSet, boolean firstFlag, Integer optionalInt, boolean secondFlag,
                        boolean thirdFlag, boolean fourthFlag, boolean fifthFlag) {
        this.value = value;
        this.firstString = firstString;
        this.firstLong = firstLong;
        this.secondLong = secondLong;
        this.secondString = secondString;
        this.thirdString = thirdString;
        this.fourthString = fourthString;
        this.fifthString = fifthString;
        this.options = options;
        this.stringSet = stringSet;
        this.firstFlag = firstFlag;
        this.optionalInt = optionalInt;
        this.secondFlag = secondFlag;
        this.thirdFlag = thirdFlag;
        this.fourthFlag = fourthFlag;
        this.fifthFlag = fifthFlag;
    }
}
