/*
 * Holds 29 hash values in ascending order, each below 2^32, which
 * AuxiliaryTelemetryHelper.getLegitSoHashes reads through reflection and returns.
 */
package com.dalravia.utils;

public final class SoWhitelist
{
    public static final long[] LEGIT = new long[]{
        41002439L,
        183084486L,
        281283113L,
        390049239L,
        528119585L,
        665118893L,
        684997139L,
        923901184L,
        1321824240L,
        1346052278L,
        1377859566L,
        1413269553L,
        1875109821L,
        1909460166L,
        2017709812L,
        2403684698L,
        2501673706L,
        2636785289L,
        2945888918L,
        2948828215L,
        2970042490L,
        3296252562L,
        3323176871L,
        3347137905L,
        3438096777L,
        3469765026L,
        3646599874L,
        3748850329L,
        4127594963L
    };
}
