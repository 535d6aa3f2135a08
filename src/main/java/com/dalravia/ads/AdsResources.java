/*
 * Empty final class with a private constructor, so it has no instances.
 */
package com.dalravia.ads;

public final class AdsResources
{
    private AdsResources()
    {
    }
}
