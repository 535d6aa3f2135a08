/*
 * Empty final class with a private constructor, so it has no instances.
 */
package com.dalravia.mrgspatch;

public final class MrgspatchResources
{
    private MrgspatchResources()
    {
    }
}
