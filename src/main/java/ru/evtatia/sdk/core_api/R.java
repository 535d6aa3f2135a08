package ru.evtatia.sdk.core_api;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131099705;
        public static int purple_200 = 2131100583;
        public static int purple_500 = 2131100584;
        public static int purple_700 = 2131100585;
        public static int teal_200 = 2131100767;
        public static int teal_700 = 2131100768;
        public static int white = 2131100779;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 2131951653;

        private string() {
        }
    }
}
