package com.google.i18n.phonenumbers;

/**
 * Makes a PhoneNumberUtil built on the app's own metadata loader the one that getInstance returns;
 * setInstance is visible only inside this package.
 */
public final class b_2 {
    private b_2() {
    }

    public static void a(PhoneNumberUtil util) {
        PhoneNumberUtil.setInstance(util);
    }
}
